package lisp.circuit.model;

import java.util.Comparator;

/**
 * Higher priority first, then the task due earlier.
 */

final
class TaskComparator
implements Comparator<Task>
{
  @Override
  public int compare(Task task1, Task task2)
  {
    if (task1.getPriority() != task2.getPriority()) {
      return Integer.compare(task2.getPriority(), task1.getPriority());
    }
    return task1.compareTo(task2);
  }
}
