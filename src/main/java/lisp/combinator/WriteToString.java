/*
 * Implements write-to-string, which returns a string holding the printed text of its one argument.
 * It extends Combinator directly and calls the success continuation itself.
 */
package lisp.combinator;

import lisp.Chars;
import lisp.Combinator;
import lisp.Sexpression;
import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;
import lisp.environment.Environment;

public final class WriteToString extends Combinator {

    /**
     * Shared result for every null argument, built once.
     */
    private static final Chars NIL = new Chars("nil");

    public WriteToString()
    {
        super(0, 1);
    }

    public void apply(final RunnableQueue runnablequeue, final Environment environment, final Sexpression[] arguments, final SuccessContinuation succeed, final FailureContinuation fail)
    {
        final Sexpression sexpression = arguments[0];

        // Null is handled before toString is called, both to avoid a NullPointerException and to
        // print it as nil.
        if (sexpression == null) {
            succeed.succeed(NIL);
            return;
        }

        // No type check happens here; any non-null value is printed through its own toString.
        succeed.succeed(new Chars(sexpression.toString()));
    }

    public String toString()
    {
        return "write-to-string";
    }
}
