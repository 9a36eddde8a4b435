/*
 * Lisp combinator await-then, bound to one Tasks instance. It type-checks two function arguments
 * and forwards them to Tasks.awaitForThen, returning whatever that call returns.
 */
package lisp.circuit.combinator;

import lisp.CannotEvalException;
import lisp.Function;
import lisp.Sexpression;
import lisp.circuit.model.Tasks;
import lisp.combinator.TypeCheckCombinator;
import lisp.environment.Environment;

final class AwaitThen extends TypeCheckCombinator {

    private final Tasks tasks;

    AwaitThen(Tasks tasks) {

        super(0, 2);

        this.tasks = tasks;
    }

    @Override
    public Sexpression apply(Environment environment, Sexpression[] arguments) throws CannotEvalException {

        // Argument 0 is the guard and 1 the continuation, the same order as await-for-then without
        // its duration.
        final Function guard = this.getFunction(arguments, 0);
        final Function continuation = this.getFunction(arguments, 1);

        // Behaves like await-for-then with zero duration and priority 0. Takes only guard and
        // continuation.
        return this.tasks.awaitForThen(guard, 0L, continuation, 0);
    }

    @Override
    public String toString() {

        return "await-then";
    }
}
