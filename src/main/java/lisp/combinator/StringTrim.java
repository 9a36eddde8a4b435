/*
 * Implements string-trim, which takes one string argument and returns a new Chars holding its text
 * with surrounding whitespace removed.
 */
package lisp.combinator;

import lisp.CannotEvalException;
import lisp.Chars;
import lisp.Sexpression;
import lisp.environment.Environment;

public final class StringTrim extends TypeCheckCombinator {

    public StringTrim()
    {
        super(0, 1);
    }

    public Sexpression apply(final Environment environment, final Sexpression[] arguments)
        throws CannotEvalException
    {
        final Chars chars = getChars(arguments, 0);

        // String.trim drops leading and trailing characters up to U+0020, so "  ab " becomes "ab";
        // the input Chars is left unchanged.
        return new Chars(chars.getString().trim());
    }

    public String toString()
    {
        return "string-trim";
    }
}
