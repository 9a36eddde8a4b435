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

  private final java.util.List<LogRecord> records = Collections.synchronizedList(new ArrayList<>());
  private final Handler handler = new Handler() {
    public void publish(LogRecord record) {
      records.add(record);
    }

    public void flush() { }

    public void close() { }
  };

  {
    Logger.getLogger("").addHandler(handler);
  }

  @AfterEach
  void removeHandler() {
    Logger.getLogger("").removeHandler(handler);
  }

  private String log() {
    synchronized (records) {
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
    if (existed) file.setLastModified(file.lastModified() + 10000);
    return file;
  }

  private File controller(String setup) throws Exception {
    return write("controller.xml", "<controller><setup>" + setup + "</setup></controller>");
  }

  private void awaitLog(String text) throws InterruptedException {
    for (int i = 0; i < 200 && !log().contains(text); i++) Thread.sleep(50);
    assertTrue(log().contains(text), log());
  }

  private Thread start(String... arguments) {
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
    assertEquals("\"priority\"\n\"now\"\n\"after\"\nno tasks\n", log());
    assertTrue(time("\"after\"") - time("\"now\"") >= 40);
    Main.main(new String[] { controller("(now (lambda () (numerator 'a)))").getPath() });
    assertTrue(log().contains("runtime exception (\"a is not a number in numerator\")"), log());
  }

  @Test
  void waitsForChangeAfterBrokenFile() throws Exception {
    for (String broken : new String[] { "<controller><setup>", "<controller><setup>(now nothing)</setup></controller>" }) {
      records.clear();
      Thread thread = start(write("controller.xml", broken).getPath());
      awaitLog("wait for file change");
      assertTrue(log().contains(broken.contains("now") ? "setup exception (\"nothing is not bound\"" : "syntax exception"), log());
      assertTrue(thread.isAlive());
      controller("");
      thread.join(5000);
      assertFalse(thread.isAlive());
    }
  }

  @Test
  void daemonRunsAgainWhenTheFileChanges() throws Exception {
    Thread thread = start("--daemon", controller("(now (lambda () (log-message \"first\")))").getPath());
    awaitLog("\"first\"");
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
    read(String.format(dependency, 2), "(log-message greeting)");
    assertTrue(log().contains("\"hello\""));
    assertTrue(fails(String.format(dependency, 2), "hidden").contains("hidden is not bound"));
    assertTrue(fails(String.format(dependency, 3), "").contains("module greetings has version 2, below 3"));
    write("module.xml", "<module><name>greetings</name><version>2</version><export>missing</export><body/></module>");
    assertTrue(fails(String.format(dependency, 2), "").contains("module greetings does not define its export missing"));
  }

  private void read(String dependencies, String setup) throws Exception {
    String xml = "<controller>" + dependencies + "<setup>" + setup + "</setup></controller>";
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
    assertEquals("\"high\"\n\"low\"\nt\n\"await-then\"\n\"await-for-then\"\nno tasks\n", log());
    assertTrue(time("\"await-for-then\"") - time("t") >= 300);
  }

  @Test
  void firingASiblingRemovesTheOthers() throws Exception {
    Tasks tasks = new Tasks();
    var combinators = new ArrayList<>(CombinatorFactory.create());
    combinators.addAll(CircuitCombinatorFactory.create(tasks, new HardwareAbstraction()));
    Environment environment = Environment.createRootEnvironment(combinators);
    new EnvironmentReader(environment).readFrom("(define a (priority-await-then 1 (lambda () t) (lambda () (log-message \"a\"))))"
        + "(define b (await-then (lambda () t) (lambda () (log-message \"b\"))))"
        + "(priority-now 2 (lambda () siblings))");
    environment.define(Symbol.createSymbol("siblings"),
        List.list(environment.at(Symbol.createSymbol("a")), environment.at(Symbol.createSymbol("b"))));
    Controller controller = new Controller(environment, tasks, new HardwareAbstraction());
    while (controller.hasTasks()) controller.runTask();
    assertEquals("\"a\"\n", log());
  }
}
