/*
 * Lisp combinator priority-after, which takes a priority, a delay and a continuation function and
 * schedules them through Tasks.after, returning that call's result.
 */
package lisp.circuit.combinator;

import lisp.CannotEvalException;
import lisp.Function;
import lisp.Rational;
import lisp.Sexpression;
import lisp.circuit.model.Tasks;
import lisp.combinator.TypeCheckCombinator;
import lisp.environment.Environment;

final class PriorityAfter extends TypeCheckCombinator {

    private final Tasks tasks;

    PriorityAfter(Tasks tasks) {

        super(0, 3);

        this.tasks = tasks;
    }

    @Override
    public Sexpression apply(Environment environment, Sexpression[] arguments) throws CannotEvalException {

        final Rational priority = this.getRational(arguments, 0);
        final Rational delay = this.getRational(arguments, 1);
        final Function continuation = this.getFunction(arguments, 2);

        // Priority is read first but passed last; for example, arguments 2, 500 and f become
        // after(500, f, 2), narrowed through longValue and intValue.
        return this.tasks.after(delay.longValue(), continuation, priority.intValue());
    }

    @Override
    public String toString() {

        return "priority-after";
    }
}
