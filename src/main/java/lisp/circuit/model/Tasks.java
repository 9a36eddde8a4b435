package lisp.circuit.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.PriorityQueue;

import lisp.Function;

/**
 * A Tasks object is a priority queue of Task objects that are sorted on their time of arrival.
 * This object is used by the main thread of control to wait until a task arrives and then return
 * all tasks that are due.
 */

public final
class Tasks
{
  private static final Comparator<Task> comparator = new TaskComparator();

  private final PriorityQueue<Task> queue;

  /**
   * This is the time of the last ready() call. after() and awaitForThen() schedule relative to it,
   * not to the wall clock. For example: ready at 1000, then after(50) called at 1020, gives when
   * 1050.
   */
  private volatile long current;

  public Tasks()
  {
    // The queue uses Task's own ordering. The batch returned by ready() is re-sorted with
    // TaskComparator.
    queue = new PriorityQueue<>();
    current = System.currentTimeMillis();
  }

  public synchronized
  boolean isEmpty()
  {
    return queue.isEmpty();
  }

  public
  Task after(long delay, Function continuation, int priority)
  {
    final Task task = new Task(null, continuation, priority);
    task.setWhen(current + delay);
    add(task);
    return task;
  }

  public
  Task awaitForThen(Function guard, long duration, Function continuation, int priority)
  {
    final Task task = new Task(guard, continuation, priority);
    task.setWhen(current);
    task.setDuration(duration);
    add(task);
    return task;
  }

  public synchronized
  void add(Task task)
  {
    queue.add(task);
    notifyAll();
  }

  public synchronized
  Collection<Task> ready()
    throws InterruptedException
  {
    // The queue must not be empty, or peek yields null. If the head is not due yet, this waits
    // for the gap, or until add() is called, and returns null, so callers must loop.
    setCurrent();
    final long span = getTimeSpan();
    if (span > 0) {
      wait(span);
      return null;
    }
    final ArrayList<Task> tasks = new ArrayList<>(4);
    tasks.add(poll());
    // Every task due at current is returned in one batch.
    while (!isEmpty() && getTimeSpan() <= 0) {
      tasks.add(poll());
    }
    tasks.sort(comparator);
    return tasks;
  }

  private
  void setCurrent()
  {
    current = System.currentTimeMillis();
  }

  private
  long getTimeSpan()
  {
    return queue.peek().getWhen() - current;
  }

  private
  Task poll()
  {
    return queue.poll();
  }

  /**
   * Jobs are considered siblings if a guards spawns more than one job, then these jobs are considered
   * siblings. It is illegal to link a job in more than one set of siblings. If any of the siblings is
   * triggered, the other siblings are deleted from the priority queue.
   *
   * @param siblings the set of jobs that are siblings.
   */

  public synchronized
  void makeSiblings(Collection<Task> siblings)
  {
    for (final Task sibling : siblings) {
      sibling.setSiblings(siblings);
    }
  }

  /**
   * If the job has siblings, remove them from the priority queue. The job itself is not removed.
   *
   * @param task the job that is completed.
   */

  public synchronized
  void removeSiblings(Task task)
  {
    final Collection<Task> siblings = task.getSiblings();
    // A task never passed to makeSiblings has no siblings.
    if (siblings == null) {
      return;
    }
    for (final Task sibling : task.getSiblings()) {
      if (sibling != task) {
        queue.remove(sibling);
      }
    }
  }
}
