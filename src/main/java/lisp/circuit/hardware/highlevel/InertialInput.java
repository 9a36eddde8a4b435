/*
 * Circuit input whose value is the current reading of the IMU device selected by the symbol
 * argument. The device's integer array is converted into a Lisp number or list.
 */
package lisp.circuit.hardware.highlevel;

import lisp.List;
import lisp.Rational;
import lisp.Sexpression;
import lisp.Symbol;
import lisp.circuit.hardware.lowlevel.IMU;
import lisp.circuit.hardware.lowlevel.LSM9DS1;
import lisp.circuit.model.Input;

public final class InertialInput
    extends Input
{
  private final IMU imu;

  public InertialInput(Symbol name,Sexpression argument)
  {
    super(name);
    if (argument instanceof Symbol)
    {
      Symbol argumentsymbol = (Symbol)argument;
      String argumentstring = argumentsymbol.getName();
      switch(argumentstring)
      {
        case "lsm9ds1":
          imu = LSM9DS1.getInstance();
          return;
      }
    }

    throw new IllegalArgumentException(
        String.format(
          "cannot create inertial input with argument %s",
          argument));
  }

  @Override
  public Sexpression getValue()
  {
    return toSexpression(imu.readValues());
  }

  static Sexpression toSexpression(int[] readings)
  {
    // One reading becomes a bare Rational; otherwise readings are consed onto the front, giving
    // reverse order, and then reversed, so {1, 2, 3} yields the list (1 2 3).
    if (readings.length == 1)
    {
      return new Rational(readings[0]);
    }
    else
    {
      List list = null;
      for (int reading: readings)
      {
        list = new List(new Rational(reading),list);
      }

      return List.reverse(list);
    }
  }

  @Override
  public void postConstruct()
  {
    imu.initialize();
  }

  @Override
  public void preDestroy()
  {
  }
}
