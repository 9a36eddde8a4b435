/*
 * Loads a controller from a file and runs its tasks one step at a time, watching the file's
 * modification time so that an edit triggers a reload. When the file parses, run starts the
 * controller and steps it until console activity, a file change, no tasks or an evaluation error,
 * then stops it. When the file does not parse, run logs the error and waits for the file to
 * change. Subclasses decide whether console activity stops a run, what follows a finished
 * controller, what to do with each task run and whether to loop again.
 */
package lisp.circuit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Logger;

import lisp.CannotEvalException;
import lisp.circuit.controller.Controller;
import lisp.circuit.io.ControllerReader;
import lisp.circuit.model.Task;

import propertyset.VisitorException;

abstract class AbstractStrategy {

    private static final Logger logger = Logger.getAnonymousLogger();

    private final File file;

    private Controller controller;
    /**
     * Modification time recorded at the last read attempt, successful or not; changedFile compares
     * against it.
     */
    private long lastmodified;

    AbstractStrategy(File file) {

        this.file = file;
    }

    final Controller getController() {

        return this.controller;
    }

    final void run() throws InterruptedException, IOException {

        do {
            if (this.readController()) {

                this.runController();

                this.onControllerEnded();
            }
            else {

                this.waitForChangedFile();
            }
        }       while (this.shouldRepeat());
    }

    abstract boolean hasConsoleActivity() throws IOException;

    abstract void onControllerEnded() throws IOException, InterruptedException;

    abstract void onTaskRun(Task task);

    abstract boolean shouldRepeat();

    private boolean readController() throws IOException {

        try (FileInputStream stream = new FileInputStream(this.file)) {

            ControllerReader reader = new ControllerReader();

            reader.readFrom(stream, "UTF-8");

            this.controller = reader.getController();

            this.lastmodified = this.file.lastModified();

            return true;
        }
        catch (VisitorException ex) {

            logger.warning(String.format("syntax exception %s", ex.getMessage()));
        }
        catch (CannotEvalException ex) {

            logger.warning(String.format("setup exception %s", ex.getSexpression()));
        }

        // On a syntax or setup error the controller is cleared but the timestamp is still
        // recorded, so run waits for the next edit instead of rereading the same failing file.
        this.controller = null;

        this.lastmodified = this.file.lastModified();

        return false;
    }

    private void runController() throws IOException, InterruptedException {

        try {

            // postConstruct runs before any task, and the finally makes preDestroy run even when a
            // check or task throws.
            this.controller.postConstruct();

            while (true) {

                if (this.hasConsoleActivity()) {

                    logger.info("console active");

                    break;
                }

                if (this.changedFile()) {

                    logger.info(String.format("file %s was modified", this.file));

                    break;
                }

                if (!this.controller.hasTasks()) {

                    logger.warning("no tasks");

                    break;
                }

                try {

                    // Only a non-null task is reported to the subclass.
                    Task task = this.controller.runTask();

                    if (task != null) {

                        this.onTaskRun(task);
                    }
                }
                catch (CannotEvalException ex) {

                    // An evaluation error ends this run but not the outer loop; shouldRepeat
                    // decides what follows.
                    logger.warning(String.format("runtime exception %s", ex.getSexpression()));

                    break;
                }
            }
        }
        finally {

            this.controller.preDestroy();
        }
    }

    /**
     * Clears the controller, then polls every three seconds until the modification time differs
     * from the recorded one; it returns at once if the file has already changed.
     */
    final void waitForChangedFile() throws InterruptedException {

        this.controller = null;

        logger.info("wait for file change");

        while (!this.changedFile()) {

            Thread.sleep(3000L);
        }
    }

    private boolean changedFile() {

        // Any difference counts, even a time that moves backwards; lastModified gives 0 for a
        // missing file, so deleting the file also counts as a change.
        return (this.lastmodified != this.file.lastModified());
    }
}
