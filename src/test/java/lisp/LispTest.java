/*
 * Tests the interpreter end to end by evaluating code in one root environment of the standard
 * combinators. Code is read inside a define of result and that binding is fetched back. The tests
 * then compare values, printed forms, equality, hash codes and failure messages.
 */
package lisp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import lisp.combinator.CombinatorFactory;
import lisp.environment.Environment;
import lisp.environment.io.EnvironmentReader;
import lisp.parser.Parser;

class LispTest {

  /**
   * JUnit creates a new instance for each test method, so each test gets a fresh environment and
   * definitions do not carry over between tests.
   */
  private final Environment environment = Environment.createRootEnvironment(CombinatorFactory.create());

  private Sexpression eval(String code) throws Exception {
    // Wrapping the code in (define result ...) makes the reader evaluate it, and the binding named
    // result carries the value back out.
    new EnvironmentReader(environment).readFrom("(define result " + code + ")");
    return environment.at(Symbol.createSymbol("result"));
  }

  private String fails(String code) {
    return assertThrows(CannotEvalException.class, () -> eval(code)).getMessage();
  }

  @Test
  void evaluatesCode() throws Exception {
    new EnvironmentReader(environment).readFrom(
        new StringReader("(define f (lambda (x)\n(lambda (y) (numerator x))))\n(define l '(a\nb))"));
    // (f 3/4) returns a closure over x = 3/4, and calling that closure with 1 yields the
    // numerator, 3.
    assertEquals(new Rational(3), eval("((f 3/4) 1)"));
    assertEquals("(a b)", eval("l").toString());
    assertEquals("atom", eval("(type-of 'a)").toString());
    assertEquals("t", eval("(null? nil)").toString());
    // A false predicate gives nil, which arrives in Java as null.
    assertNull(eval("(null? 'a)"));
    assertEquals(new Chars("hi"), eval("(string-trim \"  hi \")"));
    assertEquals("(1 \"a\" b)", ((Chars) eval("(write-to-string '(1 \"a\" b))")).getString());
    assertEquals("hash-table", eval("(type-of (make-hash-table))").toString());
  }

  @Test
  void failsWithMessage() {
    assertTrue(fails("unbound").contains("unbound is not bound"));
    assertTrue(fails("(1 2)").contains("1 is not a function"));
    assertTrue(fails("(numerator 1 2)").contains("numerator does not accept 2 arguments"));
    assertTrue(fails("(numerator 'a)").contains("a is not a number in numerator"));
    assertTrue(fails("((lambda (1) 1) 2)").contains("parameter list contains a non-symbol: 1"));
    assertThrows(CannotEvalException.class, () -> new Parser("(a \"b", 0).getSexpression());
    assertTrue(fails("1/0").contains("1/0 is not a number"));
    // Rational itself throws NumberFormatException for 1e; the parser turns such failures into
    // CannotEvalException.
    assertThrows(NumberFormatException.class, () -> new Rational("1e"));
  }

  @Test
  void printsComparesAndHashes() throws Exception {
    // Printing keeps 1/3 as a fraction but shows 3/4 as 7.5e-1 and 15/10 as 1.5, and it escapes
    // the quote inside the string.
    assertEquals("(a \"b\\\"c\" 1/3 7.5e-1 1.5 nil)", eval("'(a \"b\\\"c\" 1/3 3/4 15/10 nil)").toString());
    Array array = new Array(1, 2);
    array.put(List.list(new Rational(0), new Rational(1)), Symbol.createSymbol("x"));
    assertEquals("#.(let ((array (make-array (quote (1 2))))) (progn (set-array-element array (quote (0 0)) nil)"
        + " (set-array-element array (quote (0 1)) (quote x)) array))", array.toString());
    HashTable table1 = (HashTable) eval("(make-hash-table)");
    HashTable table2 = new HashTable();
    for (HashTable table : new HashTable[] { table1, table2 }) {
      table.put(eval("'(k)"), new Rational(1));
      table.put(new Chars("s"), eval("'(v)"));
    }
    assertEquals("#.(let ((hash-table (make-hash-table))) (progn (set-hash-table-value hash-table (quote (k)) 1)"
        + " (set-hash-table-value hash-table (quote \"s\") (quote (v))) hash-table))", table1.toString());
    // A table from make-hash-table and one built directly compare equal when their entries match.
    assertEquals(table1, table2);
    assertEquals(eval("'(a (b 1))"), eval("'(a (b 1))"));
    assertEquals(eval("'(a (b 1))").hashCode(), eval("'(a (b 1))").hashCode());
    assertNotEquals(eval("'(a (b 1))"), eval("'(a (b))"));
    // The tables are frozen before their hash codes are compared, and a frozen table prints ending
    // in a freeze call.
    table1.freeze();
    table2.freeze();
    assertEquals(table1.hashCode(), table2.hashCode());
    assertTrue(table1.toString().endsWith(" (freeze hash-table)))"));
  }

  @Test
  void objectsOfOtherClassesDiffer() {
    RubyStyleObject p = new RubyStyleObject(new SimpleClass(Symbol.createSymbol("p"), null, false));
    RubyStyleObject r = new RubyStyleObject(new SimpleClass(Symbol.createSymbol("r"), null, false));
    for (RubyStyleObject object : new RubyStyleObject[] { p, r }) {
      object.put(Symbol.createSymbol("k"), new Rational(1));
      object.freeze();
    }
    // Objects with the same slots but classes of different names are unequal, while changing an
    // object to its own class keeps it equal.
    assertNotEquals(p, r);
    assertEquals(p, p.changeClass(p.classOf()));
  }
}
