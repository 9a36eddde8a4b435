package lisp;

import lisp.trait.Validation;

/**
 * A class or trait with a list of direct superclasses. It is validated when it is made.
 */
public final class SimpleClass extends Constant {

  private final Symbol name;
  private final List superclasses;
  private final boolean trait;

  public SimpleClass(Symbol name, List superclasses, boolean trait) {
    this.name = name;
    this.superclasses = superclasses;
    this.trait = trait;
    Validation.getValidator().validateClass(this);
  }

  public List getSuperclasses() {
    return superclasses;
  }

  /**
   * True for this class itself and for any class among its superclasses, directly or through
   * theirs.
   */
  public boolean isCompatibleTo(SimpleClass simpleclass) {
    if (simpleclass == this) return true;
    for (List list = superclasses; list != null; list = list.rest()) {
      if (((SimpleClass) list.first()).isCompatibleTo(simpleclass)) return true;
    }
    return false;
  }

  public String getType() {
    return trait ? "trait" : "class";
  }

  public String toString() {
    return name.toString();
  }
}
