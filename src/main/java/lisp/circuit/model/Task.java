package lisp.circuit.model;

import java.util.Collection;

import lisp.Constant;
import lisp.Function;

/**
 * A continuation to call when the task is due and its guard, if any, has held for its duration.
 * Tasks order by the time they are due.
 */

public final
class Task
extends Constant
implements Comparable<Task>
{
  private final Function guard;
  private final Function continuation;
  private final int priority;
  private long when;
  private long duration;
  private Collection<Task> siblings;
  /**
   * The time the guard began to hold, or null while it does not hold.
   */
  private Long heldsince;

  public Task(Function guard, Function continuation, int priority)
  {
    this.guard = guard;
    this.continuation = continuation;
    this.priority = priority;
  }

  public Function getGuard()
  {
    return guard;
  }

  public Function getContinuation()
  {
    return continuation;
  }

  public int getPriority()
  {
    return priority;
  }

  public long getWhen()
  {
    return when;
  }

  public void setWhen(long when)
  {
    this.when = when;
  }

  public long getDuration()
  {
    return duration;
  }

  public void setDuration(long duration)
  {
    this.duration = duration;
  }

  public Collection<Task> getSiblings()
  {
    return siblings;
  }

  public void setSiblings(Collection<Task> siblings)
  {
    this.siblings = siblings;
  }

  public Long getHeldSince()
  {
    return heldsince;
  }

  public void setHeldSince(Long heldsince)
  {
    this.heldsince = heldsince;
  }

  @Override
  public int compareTo(Task task)
  {
    return Long.compare(when, task.when);
  }

  @Override
  public String getType()
  {
    return "task";
  }
}
