package lisp.circuit.controller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import lisp.CannotEvalException;
import lisp.Closure;
import lisp.Function;
import lisp.List;
import lisp.Sexpression;
import lisp.circuit.model.HardwareAbstraction;
import lisp.circuit.model.Input;
import lisp.circuit.model.Output;
import lisp.circuit.model.Task;
import lisp.circuit.model.Tasks;
import lisp.environment.Environment;

/*
  A controller runs the tasks that its setup scheduled, against the inputs and outputs it declared.
 */

public final
class Controller
{
  /**
   * How long a guard that does not hold, or has not held for its duration, waits to be checked
   * again.
   */
  private static final long GUARD_INTERVAL = 50L;

  private final Environment environment;
  private final Tasks tasks;
  private final HardwareAbstraction hardware;

  public Controller(Environment environment, Tasks tasks, HardwareAbstraction hardware)
  {
    this.environment = environment;
    this.tasks = tasks;
    this.hardware = hardware;
  }

  public
  void postConstruct()
  {
    for (final Input input : hardware.queryInputs()) {
      input.postConstruct();
    }
    for (final Output output : hardware.queryOutputs()) {
      output.postConstruct();
    }
  }

  public
  void preDestroy()
  {
    for (final Input input : hardware.queryInputs()) {
      input.preDestroy();
    }
    for (final Output output : hardware.queryOutputs()) {
      output.preDestroy();
    }
  }

  public
  boolean hasTasks()
  {
    return !tasks.isEmpty();
  }

  /**
   * Runs the first task that is due, after waiting for it, and returns it; null when none was due
   * yet. A task whose guard has not held for its duration is added again for a later check.
   */
  public
  Task runTask()
    throws CannotEvalException, InterruptedException
  {
    final Collection<Task> ready = tasks.ready();
    if (ready == null) {
      return null;
    }
    final Iterator<Task> iterator = ready.iterator();
    final Task task = iterator.next();
    while (iterator.hasNext()) {
      tasks.add(iterator.next());
    }
    if (task.getGuard() != null) {
      final Sexpression held = call(task.getGuard());
      final long now = System.currentTimeMillis();
      if (held == null) {
        task.setHeldSince(null);
      } else if (task.getHeldSince() == null) {
        task.setHeldSince(now);
      }
      if (held == null || now - task.getHeldSince() < task.getDuration()) {
        task.setWhen(now + GUARD_INTERVAL);
        tasks.add(task);
        return task;
      }
    }
    tasks.removeSiblings(task);
    final Sexpression value = call(task.getContinuation());
    final ArrayList<Task> siblings = new ArrayList<>();
    for (List list = value instanceof List ? (List) value : null; list != null; list = list.rest()) {
      if (!(list.first() instanceof Task)) {
        return task;
      }
      siblings.add((Task) list.first());
    }
    tasks.makeSiblings(siblings);
    return task;
  }

  private
  Sexpression call(Function function)
    throws CannotEvalException
  {
    return new Closure(environment, List.list(function)).eval();
  }
}
