package lisp.circuit.hardware.highlevel;

import lisp.Sexpression;
import lisp.Symbol;
import lisp.circuit.hardware.lowlevel.GPIO;
import lisp.circuit.model.Output;

public final class DigitalOutput
    extends Output
{
  private final GPIO gpio;

  public DigitalOutput(Symbol name,Sexpression argument)
  {
    super(name);
    if (argument instanceof Symbol)
    {
      Symbol argumentsymbol = (Symbol)argument;
      String argumentstring = argumentsymbol.getName();
      // The rest of the name is used as the GPIO id, so "gpio-18" uses id "18".
      if (argumentstring.startsWith("gpio-"))
      {
        gpio = GPIO.getInstance(argumentstring.substring(5));
        return;
      }
    }

    throw new IllegalArgumentException(
        String.format(
            "cannot create digital output with argument %s",
            argument));
  }

  @Override
  protected void valueChanged()
  {
    // Any non-nil value drives the pin high; nil drives it low.
    gpio.writeValue(getValue() != null);
  }

  @Override
  public void postConstruct()
  {
    // Export must come first; the direction file exists only once export has finished.
    gpio.export();
    gpio.setDirection("out");
  }

  @Override
  public void preDestroy()
  {
    // Unexport errors are swallowed so that shutdown can go on.
    try
    {
      gpio.unexport();
    }
    catch(Exception ignore)
    {
    }
  }
}
