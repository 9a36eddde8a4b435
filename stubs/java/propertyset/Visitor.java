// Replaces an outside library (propertyset) that cannot be had: a visitor of a PropertySet tree.
package propertyset;

public interface Visitor {

  /**
   * Returns 1 to visit the children of the node, 0 to skip them.
   */
  int enter(PropertySet propertyset) throws VisitorException;

  void leave(PropertySet propertyset) throws VisitorException;
}
