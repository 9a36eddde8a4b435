/*
 * Lisp combinator now, which forwards its single function argument to Tasks.after with zero delay
 * and priority 0 and returns that call's result.
 */
package lisp.circuit.combinator;

import lisp.CannotEvalException;
import lisp.Function;
import lisp.Sexpression;
import lisp.circuit.model.Tasks;
import lisp.combinator.TypeCheckCombinator;
import lisp.environment.Environment;

final class Now extends TypeCheckCombinator {

    private final Tasks tasks;

    Now(Tasks tasks) {

        super(0, 1);

        this.tasks = tasks;
    }

    @Override
    public Sexpression apply(Environment environment, Sexpression[] arguments) throws CannotEvalException {

        final Function continuation = this.getFunction(arguments, 0);

        // Equivalent to priority-now with priority 0, or to priority-after with priority 0 and
        // delay 0.
        return this.tasks.after(0L, continuation, 0);
    }

    @Override
    public String toString() {

        return "now";
    }
}
