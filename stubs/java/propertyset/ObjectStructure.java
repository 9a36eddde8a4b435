// Replaces an outside library (propertyset) that cannot be had: walks a PropertySet tree depth
// first.
package propertyset;

public final class ObjectStructure {

  private final PropertySet root;

  public ObjectStructure(PropertySet root) {
    this.root = root;
  }

  public void traverseWith(Visitor visitor) throws VisitorException {
    traverse(root, visitor);
  }

  private static void traverse(PropertySet propertyset, Visitor visitor) throws VisitorException {
    if (visitor.enter(propertyset) == 1) {
      for (PropertySet child : propertyset.getChildren()) {
        traverse(child, visitor);
      }
    }
    visitor.leave(propertyset);
  }
}
