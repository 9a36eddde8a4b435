package lisp.circuit.model;

import lisp.Sexpression;
import lisp.Symbol;

/**
 * An input device, e.g. a potentiometer, sensor, serial line, etc.
 */

public abstract
class Input
{
  /**
   * The name is fixed at construction. HardwareAbstraction keys devices by it and keeps it unique.
   */
  private final Symbol name;

  protected Input(Symbol name)
  {
    this.name = name;
  }

  public final
  Symbol getName()
  {
    return name;
  }

  /**
   * Get the current value of the input.
   *
   * @return the current value.
   */

  public abstract
  Sexpression getValue();

  public abstract
  void postConstruct();

  public abstract
  void preDestroy();
}
