/*
 * Lisp combinator log-message, which logs its single argument's printed form at info level and
 * returns the argument unchanged, so it can wrap an expression without altering its value.
 */
package lisp.circuit.combinator;

import java.util.logging.Logger;

import lisp.Sexpression;
import lisp.combinator.TypeCheckCombinator;
import lisp.environment.Environment;

final class LogMessage extends TypeCheckCombinator {

    private static final Logger logger = Logger.getAnonymousLogger();

    LogMessage() {

        super(0, 1);
    }

    @Override
    public Sexpression apply(Environment environment, Sexpression[] arguments) {

        final Sexpression argument = arguments[0];

        // A null argument is not logged but is still returned as null.
        if (argument != null) {

            logger.info(argument.toString());
        }

        return argument;
    }

    @Override
    public String toString() {

        return "log-message";
    }
}
