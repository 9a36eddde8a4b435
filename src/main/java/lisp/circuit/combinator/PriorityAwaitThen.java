/*
 * Lisp combinator priority-await-then, which takes a priority, a guard function and a continuation
 * function and forwards them to Tasks.awaitForThen, returning that call's result.
 */
package lisp.circuit.combinator;

import lisp.CannotEvalException;
import lisp.Function;
import lisp.Rational;
import lisp.Sexpression;
import lisp.circuit.model.Tasks;
import lisp.combinator.TypeCheckCombinator;
import lisp.environment.Environment;

final class PriorityAwaitThen extends TypeCheckCombinator {

    private final Tasks tasks;

    PriorityAwaitThen(Tasks tasks) {

        super(0, 3);

        this.tasks = tasks;
    }

    @Override
    public Sexpression apply(Environment environment, Sexpression[] arguments) throws CannotEvalException {

        // Priority-first form of await-then: zero duration, then guard and continuation, with the
        // priority passed via intValue.
        final Rational priority = this.getRational(arguments, 0);
        final Function guard = this.getFunction(arguments, 1);
        final Function continuation = this.getFunction(arguments, 2);

        // Example: arguments 3, g and k become awaitForThen(g, 0, k, 3); with priority 0 this
        // matches await-then.
        return this.tasks.awaitForThen(guard, 0L, continuation, priority.intValue());
    }

    @Override
    public String toString() {

        return "priority-await-then";
    }
}
