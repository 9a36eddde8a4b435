/*
 * Implements type-of, which returns a symbol naming the type of its one argument.
 */
package lisp.combinator;

import lisp.Sexpression;
import lisp.Symbol;
import lisp.environment.Environment;

public final class TypeOf extends TypeCheckCombinator {

    /**
     * Created once and reused, because every null argument gets this same result.
     */
    private static final Symbol LIST = Symbol.createSymbol("list");

    public TypeOf()
    {
        super(0, 1);
    }

    public Sexpression apply(final Environment environment, final Sexpression[] arguments)
    {
        final Sexpression sexpression = arguments[0];

        // Null is answered here before getType is called, so a null argument yields the symbol
        // list instead of a NullPointerException.
        if (sexpression == null) {
            return LIST;
        }

        return Symbol.createSymbol(sexpression.getType());
    }

    public String toString()
    {
        return "type-of";
    }
}
