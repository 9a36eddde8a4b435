/*
 * Reuses the argument checks and error handling of add-input but registers the declared device as
 * a hardware output, under the Lisp name add-output.
 */
package lisp.circuit.combinator;

import lisp.Sexpression;
import lisp.Symbol;
import lisp.circuit.model.HardwareAbstraction;

final class AddOutput extends AddInput {

    AddOutput(HardwareAbstraction hardware) {

        super(hardware);
    }

    @Override
    void add(Symbol name, Symbol classname, Sexpression argument) {

        this.hardware.addOutput(name, classname, argument);
    }

    @Override
    public String toString() {

        return "add-output";
    }
}
