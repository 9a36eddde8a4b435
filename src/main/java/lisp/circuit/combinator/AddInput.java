/*
 * Provides a three-argument built-in that declares a named hardware input. It takes name and class
 * symbols, passes them with the untouched third argument to the hardware model, and returns the
 * name. The registering step is a separate package method, so a subclass can register elsewhere
 * while keeping these checks.
 */
package lisp.circuit.combinator;

import lisp.CannotEvalException;
import lisp.Sexpression;
import lisp.Symbol;
import lisp.circuit.model.HardwareAbstraction;
import lisp.combinator.TypeCheckCombinator;
import lisp.environment.Environment;

class AddInput extends TypeCheckCombinator {

    protected final HardwareAbstraction hardware;

    AddInput(HardwareAbstraction hardware) {

        super(0, 3);

        this.hardware = hardware;
    }

    @Override
    public Sexpression apply(Environment environment, Sexpression[] arguments) throws CannotEvalException {

        // Arguments are name, class and device argument; a refused device fails with its message.
        final Symbol name = this.getSymbol(arguments, 0, false);
        final Symbol classname = this.getSymbol(arguments, 1, false);

        try {

            // A subclass that overrides add changes where the device is registered.
            this.add(name, classname, arguments[2]);
        }
        catch (IllegalArgumentException ex) {

            // The model's refusal becomes an evaluation failure carrying the same message.
            throw new CannotEvalException(ex.getMessage());
        }

        return name;
    }

    void add(Symbol name, Symbol classname, Sexpression argument) {

        this.hardware.addInput(name, classname, argument);
    }

    @Override
    public String toString() {

        return "add-input";
    }
}
