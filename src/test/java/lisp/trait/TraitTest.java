/*
 * Checks validation in SimpleClass and GenericFunction. A class may not list two superclasses
 * where one descends from the other. Once class e is declared with traits t1 and t2 as
 * superclasses, a generic function holding a method on t1 refuses one on t2, yet still accepts one
 * on the ordinary class d.
 */
package lisp.trait;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import lisp.GenericFunction;
import lisp.GuardedMethod;
import lisp.List;
import lisp.SimpleClass;
import lisp.Symbol;

class TraitTest {

  private static SimpleClass create(String name, boolean trait, SimpleClass... superclasses) {
    return new SimpleClass(Symbol.createSymbol(name), List.list(superclasses), trait);
  }

  private static GuardedMethod method(SimpleClass specializer) throws Exception {
    // Builds a one-parameter method on x specialized on the given class, with the other three
    // arguments null.
    return new GuardedMethod(List.list(Symbol.createSymbol("x")), List.list(specializer), null, null, null);
  }

  @Test
  void refusesRelatedSuperclassesAndConflictingMethods() throws Exception {
    SimpleClass a = create("a", false);
    SimpleClass b = create("b", false, a);
    Exception e = assertThrows(ValidationException.class, () -> create("c", false, a, b));
    assertEquals("superclasses a and b of class c are related", e.getMessage());
    SimpleClass d = create("d", false, a);

    SimpleClass t1 = create("t1", true);
    SimpleClass t2 = create("t2", true);
    create("e", false, t1, t2);
    GenericFunction function = new GenericFunction(Symbol.createSymbol("g"));
    function.addMethod(method(t1));
    e = assertThrows(ValidationException.class, () -> function.addMethod(method(t2)));
    assertEquals("method with specializers (t1) conflicts with method with specializers (t2) in generic function g",
        e.getMessage());
    function.addMethod(method(d));
    // The two methods, on t1 and d, show that the refused method was not added.
    assertEquals(2, List.length(function.getMethods()));
  }
}
