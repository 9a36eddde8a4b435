package lisp.circuit.combinator;

import lisp.CannotEvalException;
import lisp.Function;
import lisp.Rational;
import lisp.Sexpression;
import lisp.circuit.model.Tasks;
import lisp.combinator.TypeCheckCombinator;
import lisp.environment.Environment;

final class AwaitForThen extends TypeCheckCombinator {

    private final Tasks tasks;

    AwaitForThen(Tasks tasks) {

        super(0, 3);

        this.tasks = tasks;
    }

    @Override
    public Sexpression apply(Environment environment, Sexpression[] arguments) throws CannotEvalException {

        // Arguments are guard, duration and continuation in that order. The duration is passed via
        // longValue, and the priority is fixed at 0.
        final Function guard = this.getFunction(arguments, 0);
        final Rational duration = this.getRational(arguments, 1);
        final Function continuation = this.getFunction(arguments, 2);

        return this.tasks.awaitForThen(guard, duration.longValue(), continuation, 0);
    }

    @Override
    public String toString() {

        return "await-for-then";
    }
}
