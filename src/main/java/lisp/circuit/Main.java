package lisp.circuit;

import java.io.File;
import java.io.IOException;

/**
 * Runs a controller file once, or with --daemon again each time the file changes.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] arguments) throws InterruptedException, IOException {

        if (arguments.length == 1 && !arguments[0].startsWith("--")) {

            new RunOnceStrategy(new File(arguments[0])).run();
        }
        else if (arguments.length == 2 && arguments[0].equals("--daemon")) {

            new DaemonStrategy(new File(arguments[1])).run();
        }
        else {

            System.err.println("usage: java -jar circuit.jar [--daemon] controller.xml");

            System.exit(2);
        }
    }
}
