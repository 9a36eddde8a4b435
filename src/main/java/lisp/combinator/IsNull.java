/*
 * Implements the one-argument null? predicate, which answers true exactly when its argument is
 * null.
 */
package lisp.combinator;

import lisp.CannotEvalException;
import lisp.Sexpression;
import lisp.environment.Environment;

public final class IsNull extends Predicate {

    public IsNull()
    {
        super(0, 1);
    }

    public Sexpression apply(final Environment environment, final Sexpression[] arguments)
        throws CannotEvalException
    {
        final Sexpression sexpr = getSexpression(arguments, 0);
        // The argument is fetched without a type check, so any non-null value, of whatever type,
        // gives false.
        return createBoolean(sexpr == null);
    }

    public String toString()
    {
        return "null?";
    }
}
