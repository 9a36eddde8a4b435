/*
 * Circuit input that reports the level of one GPIO pin, using the pin object for an id taken from
 * the symbol argument. The pin is exported and set to input in postConstruct, and unexported in
 * preDestroy.
 */
package lisp.circuit.hardware.highlevel;

import lisp.Sexpression;
import lisp.Symbol;
import lisp.circuit.hardware.lowlevel.GPIO;
import lisp.circuit.model.Input;

public final class DigitalInput
    extends Input
{
  private static final Symbol T = Symbol.createSymbol("t");

  private final GPIO gpio;

  public DigitalInput(Symbol name,Sexpression argument)
  {
    super(name);
    if (argument instanceof Symbol)
    {
      Symbol argumentsymbol = (Symbol)argument;
      String argumentstring = argumentsymbol.getName();
      if (argumentstring.startsWith("gpio-"))
      {
        // The five-character prefix is stripped, so gpio-17 selects pin id 17.
        gpio = GPIO.getInstance(argumentstring.substring(5));
        return;
      }

      switch(argumentstring)
      {
        case "explorer-phat-input-1":
          gpio = GPIO.getInstance("23");
          return;

        case "explorer-phat-input-2":
          gpio = GPIO.getInstance("22");
          return;

        case "explorer-phat-input-3":
          gpio = GPIO.getInstance("24");
          return;

        case "explorer-phat-input-4":
          gpio = GPIO.getInstance("25");
          return;
      }
    }

    throw new IllegalArgumentException(
        String.format(
            "cannot create digital input with argument %s",
            argument));
  }

  @Override
  public Sexpression getValue()
  {
    // High yields the shared symbol t and low yields null.
    if (gpio.readValue())
    {
      return T;
    }
    else
    {
      return null;
    }
  }

  @Override
  public void postConstruct()
  {
    // Export must come first, since the direction file exists only once the exported pin's
    // directory appears.
    gpio.export();
    gpio.setDirection("in");
  }

  @Override
  public void preDestroy()
  {
    try
    {
      gpio.unexport();
    }
    catch(Exception ignore)
    {
    }
  }
}
