/*
 * Runs without end and ignores the console: after each controller ends it waits for a file change
 * and reloads, and it ignores task runs.
 */
package lisp.circuit;

import java.io.File;

import lisp.circuit.model.Task;

final class DaemonStrategy extends AbstractStrategy {

    DaemonStrategy(File file) {

        super(file);
    }

    @Override
    boolean hasConsoleActivity() {

        return false;
    }

    @Override
    void onControllerEnded() throws InterruptedException {

        this.waitForChangedFile();
    }

    @Override
    void onTaskRun(Task task) {
    }

    @Override
    boolean shouldRepeat() {

        return true;
    }
}
