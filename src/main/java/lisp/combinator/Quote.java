/*
 * The quote combinator returns its single argument as it was written.
 */
package lisp.combinator;

import lisp.Sexpression;
import lisp.environment.Environment;

/**
 * Returns its argument unevaluated.
 */
public final class Quote extends TypeCheckCombinator {

    public Quote()
    {
        // Quote mask 1 leaves the one argument unevaluated.
        super(1, 1);
    }

    public Sexpression apply(final Environment environment, final Sexpression[] arguments)
    {
        return arguments[0];
    }

    public String toString()
    {
        return "quote";
    }
}
