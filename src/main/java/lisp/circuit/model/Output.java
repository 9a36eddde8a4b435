package lisp.circuit.model;

import lisp.Sexpression;
import lisp.Symbol;

public abstract
class Output
{
  /**
   * The name of the output.
   */
  
  private final Symbol name;

  private Sexpression value;

  protected Output(Symbol name)
  {
    this.name = name;
  }

  public final
  Symbol getName()
  {
    return name;
  }

  /**
   * Set the value of the output device. If the output device is not already set to the value, it will be set to
   * the value and call valueChanged()
   *
   * @param value the value of the output device.
   */

  public final
  void setValue(Sexpression value)
  {
    // valueChanged fires only on a real change under equals. Repeating a value does nothing.
    // Setting null first also does nothing, because the initial value is null.
    if (isEqual(value, this.value)) {
      return;
    }
    this.value = value;
    valueChanged();
  }

  protected abstract
  void valueChanged();

  protected final
  Sexpression getValue()
  {
    return value;
  }

  public abstract
  void postConstruct();

  public abstract
  void preDestroy();

  private static
  boolean isEqual(Sexpression value1, Sexpression value2)
  {
    // Two nulls count as equal. Null versus non-null counts as unequal.
    if (value1 == value2) {
      return true;
    }
    if (value1 == null) {
      return false;
    }
    return value1.equals(value2);
  }
}
