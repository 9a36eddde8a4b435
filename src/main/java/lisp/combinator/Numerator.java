/*
 * Implements the one-argument numerator combinator, which reads a number argument and returns its
 * numerator as a new Rational.
 */
package lisp.combinator;

import lisp.CannotEvalException;
import lisp.Rational;
import lisp.Sexpression;
import lisp.environment.Environment;

public final class Numerator extends TypeCheckCombinator {

    public Numerator()
    {
        super(0, 1);
    }

    public Sexpression apply(final Environment environment, final Sexpression[] arguments)
        throws CannotEvalException
    {
        // getRational throws CannotEvalException for a null or non-Rational argument, so value is
        // non-null below.
        final Rational value = getRational(arguments, 0);

        return new Rational(value.getNumerator());
    }

    public String toString()
    {
        return "numerator";
    }
}
