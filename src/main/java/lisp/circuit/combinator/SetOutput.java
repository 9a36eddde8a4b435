/*
 * Provides a two-argument built-in that takes an output name and a value, hands the value to the
 * declared output, and returns it.
 */
package lisp.circuit.combinator;

import lisp.CannotEvalException;
import lisp.Sexpression;
import lisp.circuit.model.HardwareAbstraction;
import lisp.circuit.model.Output;
import lisp.combinator.TypeCheckCombinator;
import lisp.environment.Environment;

final class SetOutput extends TypeCheckCombinator {

    private final HardwareAbstraction hardware;

    SetOutput(HardwareAbstraction hardware) {

        super(0, 2);

        this.hardware = hardware;
    }

    @Override
    public Sexpression apply(Environment environment, Sexpression[] arguments) throws CannotEvalException {

        final Output output = this.hardware.getOutput(this.getSymbol(arguments, 0, false));

        if (output == null) {

            // An undeclared name fails before any value reaches a device.
            throw new CannotEvalException(String.format("there is no output with name %s", arguments[0]));
        }

        // A value the device refuses fails the evaluation with its message.
        try {

            output.setValue(arguments[1]);
        }
        catch (IllegalStateException ex) {

            throw new CannotEvalException(String.valueOf(ex.getMessage()));
        }

        // The result is the argument itself, not a value read back from the device, so nested
        // calls see what was requested.
        return arguments[1];
    }

    @Override
    public String toString() {

        return "set-output";
    }
}
