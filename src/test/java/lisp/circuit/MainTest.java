/*
 * Runs the circuit controller through Main.main on controller files written to a temporary
 * directory, and judges each run by the records captured from the root logger. Some tests let Main
 * run to completion. Others start it on a thread and poll the log or device files, because it
 * keeps running or waits for a file change. The rest read controller XML directly to check
 * dependencies, drive a Controller by hand, or exercise digital, I2C, serial and frame buffer
 * devices through files.
 */
package lisp.circuit;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lisp.CannotEvalException;
import lisp.List;
import lisp.Symbol;
import lisp.circuit.combinator.CircuitCombinatorFactory;
import lisp.circuit.controller.Controller;
import lisp.circuit.io.ControllerReader;
import lisp.circuit.model.HardwareAbstraction;
import lisp.circuit.model.Tasks;
import lisp.combinator.CombinatorFactory;
import lisp.environment.Environment;
import lisp.environment.io.EnvironmentReader;

class MainTest {

  @TempDir
  File directory;

  /**
   * Records come from controller threads as well as the test thread, so the list is synchronized
   * and readers lock it while streaming.
   */
  private final java.util.List<LogRecord> records = Collections.synchronizedList(new ArrayList<>());
  private final Handler handler = new Handler() {
    public void publish(LogRecord record) {
      records.add(record);
    }

    public void flush() { }

    public void close() { }
  };

  {
    // The handler is attached per test instance and removed after each test, so handlers from
    // earlier tests stop collecting.
    Logger.getLogger("").addHandler(handler);
  }

  @AfterEach
  void removeHandler() {
    Logger.getLogger("").removeHandler(handler);
  }

  private String log() {
    synchronized (records) {
      // Every message is followed by a newline, which is why the expected logs end in one.
      return records.stream().map(LogRecord::getMessage).reduce("", (a, b) -> a + b + "\n");
    }
  }

  private long time(String message) {
    synchronized (records) {
      return records.stream().filter(r -> r.getMessage().equals(message)).findFirst().get().getMillis();
    }
  }

  private File write(String name, String content) throws Exception {
    File file = new File(directory, name);
    boolean existed = file.exists();
    Files.writeString(file.toPath(), content);
    // A rewritten file gets its modification time moved 10000 milliseconds forward, so it shows a
    // newer timestamp even when both writes fall in the same clock tick.
    if (existed) file.setLastModified(file.lastModified() + 10000);
    return file;
  }

  private File controller(String setup) throws Exception {
    return write("controller.xml", "<controller><setup>" + setup + "</setup></controller>");
  }

  private void awaitLog(String text) throws InterruptedException {
    // Polls up to 200 times at 50 milliseconds, about ten seconds, and then reports the whole log
    // on failure.
    for (int i = 0; i < 200 && !log().contains(text); i++) Thread.sleep(50);
    assertTrue(log().contains(text), log());
  }

  private Thread start(String... arguments) {
    // Exceptions from Main are dropped because the tests judge the run by the log and by whether
    // the thread is alive.
    Thread thread = new Thread(() -> {
      try {
        Main.main(arguments);
      } catch (Exception e) {
      }
    });
    thread.start();
    return thread;
  }

  @Test
  void runsOnceInTimeAndPriorityOrder() throws Exception {
    Main.main(new String[] { controller("(now (lambda () (log-message \"now\")))"
        + "(priority-after 0 50 (lambda () (log-message \"after\")))"
        + "(priority-now 5 (lambda () (log-message \"priority\")))").getPath() });
    // The priority-now task runs first, then the now task, then the one delayed by 50
    // milliseconds, and then no tasks is logged.
    assertEquals("\"priority\"\n\"now\"\n\"after\"\nno tasks\n", log());
    // The check uses 40, below the 50 asked for, leaving room for timing slack.
    assertTrue(time("\"after\"") - time("\"now\"") >= 40);
    Main.main(new String[] { controller("(now (lambda () (numerator 'a)))").getPath() });
    // A failing task is logged as a runtime exception carrying the evaluation message, and Main
    // still returns normally.
    assertTrue(log().contains("runtime exception (\"a is not a number in numerator\")"), log());
  }

  @Test
  void waitsForChangeAfterBrokenFile() throws Exception {
    // The first file is unfinished XML, which gives a syntax exception; the second is well formed
    // but uses an unbound name, which gives a setup exception.
    for (String broken : new String[] { "<controller><setup>", "<controller><setup>(now nothing)</setup></controller>" }) {
      records.clear();
      Thread thread = start(write("controller.xml", broken).getPath());
      awaitLog("wait for file change");
      assertTrue(log().contains(broken.contains("now") ? "setup exception (\"nothing is not bound\"" : "syntax exception"), log());
      assertTrue(thread.isAlive());
      // Writing a valid empty setup is the change Main waits for, after which it runs nothing and
      // returns within the five-second join.
      controller("");
      thread.join(5000);
      assertFalse(thread.isAlive());
    }
  }

  @Test
  void daemonRunsAgainWhenTheFileChanges() throws Exception {
    Thread thread = start("--daemon", controller("(now (lambda () (log-message \"first\")))").getPath());
    awaitLog("\"first\"");
    // In daemon mode an unfinished file only logs a syntax exception, and the next valid file
    // runs.
    write("controller.xml", "<controller>");
    awaitLog("syntax exception");
    controller("(now (lambda () (log-message \"second\")))");
    awaitLog("\"second\"");
    thread.interrupt();
  }

  @Test
  void loadsDependencies() throws Exception {
    File module = write("module.xml", "<module><name>greetings</name><version>2</version><exports>greeting</exports>"
        + "<body>(define greeting \"hello\") (define hidden \"x\")</body></module>");
    String dependency = "<dependency><name>greetings</name><url>" + module.toURI()
        + "</url><minimum-required-version>%s</minimum-required-version></dependency>";
    // Version 2 meets the minimum of 2, so the exported greeting is bound in the setup.
    read(String.format(dependency, 2), "(log-message greeting)");
    assertTrue(log().contains("\"hello\""));
    // A name the module defines but does not export stays unbound for the controller.
    assertTrue(fails(String.format(dependency, 2), "hidden").contains("hidden is not bound"));
    assertTrue(fails(String.format(dependency, 3), "").contains("module greetings has version 2, below 3"));
    write("module.xml", "<module><name>greetings</name><version>2</version><export>missing</export><body/></module>");
    assertTrue(fails(String.format(dependency, 2), "").contains("module greetings does not define its export missing"));
  }

  private void read(String dependencies, String setup) throws Exception {
    String xml = "<controller>" + dependencies + "<setup>" + setup + "</setup></controller>";
    // The setup is evaluated while it is read, which is why the greeting appears in the log and
    // unbound names throw from here.
    new ControllerReader().readFrom(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
  }

  private String fails(String dependencies, String setup) {
    return assertThrows(CannotEvalException.class, () -> read(dependencies, setup)).getMessage();
  }

  @Test
  void firesGuardedTasks() throws Exception {
    Main.main(new String[] { controller("(define flag nil)"
        + "(await-then (lambda () flag) (lambda () (log-message \"await-then\")))"
        + "(await-for-then (lambda () flag) 300 (lambda () (log-message \"await-for-then\")))"
        + "(priority-after 0 100 (lambda () (log-message (define flag t))))"
        + "(await-then (lambda () t) (lambda () (log-message \"low\")))"
        + "(priority-await-then 3 (lambda () t) (lambda () (log-message \"high\")))").getPath() });
    // The priority 3 task runs before the plain await-then, the flag is set at 100 milliseconds
    // and logs t, and only then do the two flag-guarded tasks fire.
    assertEquals("\"high\"\n\"low\"\nt\n\"await-then\"\n\"await-for-then\"\nno tasks\n", log());
    assertTrue(time("\"await-for-then\"") - time("t") >= 300);
  }

  @Test
  void firingASiblingRemovesTheOthers() throws Exception {
    Tasks tasks = new Tasks();
    // The standard and circuit combinators are joined, so one environment knows both Lisp and task
    // forms, all tied to this Tasks.
    var combinators = new ArrayList<>(CombinatorFactory.create());
    combinators.addAll(CircuitCombinatorFactory.create(tasks, new HardwareAbstraction()));
    Environment environment = Environment.createRootEnvironment(combinators);
    new EnvironmentReader(environment).readFrom("(define a (priority-await-then 1 (lambda () t) (lambda () (log-message \"a\"))))"
        + "(define b (await-then (lambda () t) (lambda () (log-message \"b\"))))"
        + "(priority-now 2 (lambda () siblings))");
    // siblings is bound after a and b exist and before the tasks run, so the priority-now task
    // sees the list of those two.
    environment.define(Symbol.createSymbol("siblings"),
        List.list(environment.at(Symbol.createSymbol("a")), environment.at(Symbol.createSymbol("b"))));
    Controller controller = new Controller(environment, tasks, new HardwareAbstraction());
    while (controller.hasTasks()) controller.runTask();
    // Only a, the higher priority of the two, logs; b does not run once its sibling has fired.
    assertEquals("\"a\"\n", log());
    // a task added by another thread while the controller waits for a later one runs at its own time
    new EnvironmentReader(environment).readFrom("(priority-after 0 2000 (lambda () nil))");
    long start = System.currentTimeMillis();
    new Thread(() -> {
      try {
        Thread.sleep(200);
        // A now task is added from another thread 200 milliseconds in, while runTask waits for the
        // task due at 2000.
        new EnvironmentReader(environment).readFrom("(now (lambda () (log-message \"sooner\")))");
      } catch (Exception e) {
      }
    }).start();
    while (!log().contains("sooner")) controller.runTask();
    // Finishing under 1000 milliseconds shows that the waiting controller woke for the new task
    // instead of sleeping until 2000.
    assertTrue(System.currentTimeMillis() - start < 1000);
  }

  private static String read(String path) throws Exception {
    File file = new File(path);
    return file.exists() ? Files.readString(file.toPath()).trim() : null;
  }

  private static void await(String path, String value) throws Exception {
    for (int i = 0; i < 100 && !value.equals(read(path)); i++) Thread.sleep(50);
    assertEquals(value, read(path), path);
  }

  private static void echo(String path, String value) throws Exception {
    // An input value is written only after the file reads 0.
    await(path, "0");
    Files.writeString(new File(path).toPath(), value + "\n");
  }

  @Test
  void digitalInputsAndOutputs() throws Exception {
    Thread thread = start(controller("(add-input 'button 'digital 'gpio-17)"
        + "(add-input 'phat 'digital 'explorer-phat-input-1)"
        + "(add-output 'lamp 'digital 'gpio-18)"
        + "(define then (lambda (first second) second))"
        + "(await-then (lambda () (get-input 'phat)) (lambda () (then (set-output 'lamp (get-input 'button))"
        + "  (await-then (lambda () (null? (get-input 'button))) (lambda () (then (set-output 'lamp (get-input 'button))"
        + "    (priority-after 0 500 (lambda () nil))))))))").getPath());
    String gpio = "/sys/class/gpio/gpio";
    echo(gpio + "17/value", "1");
    echo(gpio + "23/value", "1");
    // With both value files at 1, the guard holds and the lamp copies the button, so its value
    // becomes 1 and its direction out.
    await(gpio + "18/value", "1");
    assertEquals("out", read(gpio + "18/direction"));
    // Setting the button back to 0 fires the second await-then, which copies 0 to the lamp and
    // queues a 500 millisecond task before the run ends.
    Files.writeString(new File(gpio + "17/value").toPath(), "0\n");
    await(gpio + "18/value", "0");
    thread.join(5000);
    Thread.sleep(300);
    assertFalse(new File(gpio + "18").exists());
    assertFalse(new File(gpio + "23").exists());
    assertTrue(fails("", "(add-input 'b 'digital 'gpio17)").contains("cannot create digital input with argument gpio17"));
  }

  @Test
  void i2cInputsAndOutputs() throws Exception {
    // The presets file, named by an environment variable, supplies the bytes that the I2C inputs
    // read.
    Files.writeString(new File(System.getenv("DEVICES_I2C_PRESETS")).toPath(),
        "0x48:0x00=12 34\n0x48:0x44=ff 0a 14 1e 28\n0x6b:0x28=00 01 00 02 ff ff\n0x6b:0x18=00 03 00 00 00 00\n");
    Main.main(new String[] { controller("(add-input 'ads 'analog 'ads-1015-0) (add-input 'pcf 'analog 'pcf-8591)"
        + "(add-input 'imu 'inertial 'lsm9ds1) (add-output 'dac 'analog 'pcf-8591)"
        + "(now (lambda () (log-message (get-input 'ads)))) (now (lambda () (log-message (get-input 'pcf))))"
        + "(now (lambda () (log-message (get-input 'imu)))) (now (lambda () (set-output 'dac 200)))").getPath() });
    assertTrue(log().contains("291\n"), log());
    assertTrue(log().contains("(10 20 30 40)\n"), log());
    assertTrue(log().contains("(1 2 65535 3 0 0)\n"), log());
    assertTrue(read(System.getenv("DEVICES_I2C_LOG")).contains("0x48 40 c8"));
    Files.writeString(new File(System.getenv("DEVICES_I2C_PRESETS")).toPath(), "0x48:0x00=ff f0\n");
    // A second run with new presets and another channel checks a negative reading and the writes
    // logged for it.
    Main.main(new String[] { controller("(add-input 'ads 'analog 'ads-1015-3) (now (lambda () (log-message (get-input 'ads))))").getPath() });
    assertTrue(log().contains("-1\n"), log());
    assertTrue(read(System.getenv("DEVICES_I2C_LOG")).contains("0x48 01 f1 03\n0x48 00"));
  }

  @Test
  void serialInputs() throws Exception {
    // The serial feed holds one GPS-style sentence and one line in Python dictionary syntax, for
    // the gps and python-dictionary inputs.
    Files.writeString(new File(System.getenv("DEVICES_SERIAL_FEED")).toPath(),
        "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\n{'a': 1, 'b': [2, 3]}\n");
    Main.main(new String[] { controller("(add-input 'gps 'serial 'gps)"
        + "(await-then (lambda () (get-input 'gps)) (lambda () (log-message (get-input 'gps))))").getPath() });
    assertTrue(log().contains("(\"48.1173N\" \"11.516666666666667E\" \"2094-03-23T12:35:19Z\")"), log());
    Main.main(new String[] { controller("(add-input 'python 'serial 'python-dictionary)"
        + "(priority-after 0 1000 (lambda () (log-message (get-input 'python))))").getPath() });
    // The dictionary input comes back as code that sets each key as a slot value on an object.
    assertTrue(log().contains("(progn (set-slot-value object (quote a) 1) (set-slot-value object (quote b) (quote (2 3))) object)"), log());
  }

  @Test
  void frameBufferOutput() throws Exception {
    Main.main(new String[] { controller("(add-output 'screen 'frame-buffer 'sense-hat)"
        + "(now (lambda () (set-output 'screen '((255) nil (0 0 0 (255 128 0))))))").getPath() });
    byte[] expected = new byte[128];
    expected[0] = expected[1] = (byte) 0xff;
    expected[39] = (byte) 0xfc;
    assertArrayEquals(expected, Files.readAllBytes(new File("/dev/fb0").toPath()));
  }
}
