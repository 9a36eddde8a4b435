/*
 * Gives predicate combinators a way to turn a Java boolean into t or nil, where nil is null.
 */
package lisp.combinator;

import lisp.Sexpression;
import lisp.Symbol;

/**
 * Base for combinators that answer t or nil.
 */
public abstract class Predicate extends TypeCheckCombinator {

    private static final Symbol T = Symbol.createSymbol("t");

    protected Predicate(final int quotemask, final int parameters)
    {
        super(quotemask, parameters);
    }

    protected static Sexpression createBoolean(final boolean value)
    {
        // The same interned t symbol is returned every time.
        return value ? T : null;
    }
}
