/*
 * Provides a one-argument built-in that looks up a declared input by its symbol name and returns
 * the device's current reading.
 */
package lisp.circuit.combinator;

import lisp.CannotEvalException;
import lisp.Sexpression;
import lisp.circuit.model.HardwareAbstraction;
import lisp.circuit.model.Input;
import lisp.combinator.TypeCheckCombinator;
import lisp.environment.Environment;

final class GetInput extends TypeCheckCombinator {

    private final HardwareAbstraction hardware;

    GetInput(HardwareAbstraction hardware) {

        super(0, 1);

        this.hardware = hardware;
    }

    @Override
    public Sexpression apply(Environment environment, Sexpression[] arguments) throws CannotEvalException {

        final Input input = this.hardware.getInput(this.getSymbol(arguments, 0, false));

        // An undeclared name fails the evaluation, and the message shows the argument as given.
        if (input == null) {

            throw new CannotEvalException(String.format("there is no input with name %s", arguments[0]));
        }

        // A device that cannot be read fails the evaluation with its message.
        try {

            return input.getValue();
        }
        catch (IllegalStateException ex) {

            // String.valueOf turns a null message into the text null instead of passing null on.
            throw new CannotEvalException(String.valueOf(ex.getMessage()));
        }
    }

    @Override
    public String toString() {

        return "get-input";
    }
}
