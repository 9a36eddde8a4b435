/*
 * Lisp combinator priority-now, which takes a priority and a function and forwards them to
 * Tasks.after with zero delay, returning that call's result.
 */
package lisp.circuit.combinator;

import lisp.CannotEvalException;
import lisp.Function;
import lisp.Rational;
import lisp.Sexpression;
import lisp.circuit.model.Tasks;
import lisp.combinator.TypeCheckCombinator;
import lisp.environment.Environment;

final class PriorityNow extends TypeCheckCombinator {

    private final Tasks tasks;

    PriorityNow(Tasks tasks) {

        super(0, 2);

        this.tasks = tasks;
    }

    @Override
    public Sexpression apply(Environment environment, Sexpression[] arguments) throws CannotEvalException {

        final Rational priority = this.getRational(arguments, 0);
        final Function continuation = this.getFunction(arguments, 1);

        // Priority is read first but passed last; for example, arguments 2 and f become after(0,
        // f, 2), and now is this same call with priority 0.
        return this.tasks.after(0L, continuation, priority.intValue());
    }

    @Override
    public String toString() {

        return "priority-now";
    }
}
