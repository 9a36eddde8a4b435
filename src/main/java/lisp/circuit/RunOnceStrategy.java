/*
 * Makes a single pass: it reads and runs the controller once, or waits once for a change if
 * parsing fails, and then stops.
 */
package lisp.circuit;

import java.io.File;

import lisp.circuit.model.Task;

final class RunOnceStrategy extends AbstractStrategy {

    RunOnceStrategy(File file) {

        super(file);
    }

    @Override
    boolean hasConsoleActivity() {

        return false;
    }

    @Override
    void onControllerEnded() {
    }

    @Override
    void onTaskRun(Task task) {
    }

    @Override
    boolean shouldRepeat() {

        return false;
    }
}
