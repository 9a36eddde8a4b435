package lisp.circuit.combinator;

import java.util.Arrays;
import java.util.Collection;

import lisp.Combinator;
import lisp.circuit.model.HardwareAbstraction;
import lisp.circuit.model.Tasks;

/**
 * The combinators that schedule tasks and reach the inputs and outputs of a controller.
 */
public final class CircuitCombinatorFactory {

    private CircuitCombinatorFactory() {
    }

    /**
     * Builds one instance of each circuit built-in. The scheduling ones get the given task set and
     * the device ones the given hardware model, so code evaluated with them works on the caller's
     * state.
     */
    public static Collection<Combinator> create(Tasks tasks, HardwareAbstraction hardware) {

        // Arrays.asList gives a fixed-size list, which callers can copy before adding to it.
        return Arrays.asList(
            new Now(tasks),
            new PriorityNow(tasks),
            new PriorityAfter(tasks),
            new AwaitThen(tasks),
            new AwaitForThen(tasks),
            new PriorityAwaitThen(tasks),
            new LogMessage(),
            new AddInput(hardware),
            new AddOutput(hardware),
            new GetInput(hardware),
            new SetOutput(hardware));
    }
}
