/*
 * Binds a named input to one analog-to-digital converter chosen by a symbol argument and reads it
 * on demand. Each accepted symbol assigns a converter and returns at once. Anything else,
 * including a non-symbol, falls through to an IllegalArgumentException. postConstruct initializes
 * the converter, and preDestroy does nothing.
 */
package lisp.circuit.hardware.highlevel;

import lisp.Sexpression;
import lisp.Symbol;
import lisp.circuit.hardware.lowlevel.ADC;
import lisp.circuit.hardware.lowlevel.ADS1015;
import lisp.circuit.hardware.lowlevel.PCF8591;
import lisp.circuit.model.Input;

public final class AnalogInput
    extends Input
{
  private final ADC adc;

  public AnalogInput(Symbol name,Sexpression argument)
  {
    super(name);
    if (argument instanceof Symbol)
    {
      Symbol argumentsymbol = (Symbol)argument;
      String argumentstring = argumentsymbol.getName();
      // The ads-1015 names differ only in their last digit, which becomes the getInstance argument
      // 0 to 3.
      switch(argumentstring)
      {
        case "pcf-8591":
          adc = PCF8591.getInstance();
          return;

        case "ads-1015-0":
          adc = ADS1015.getInstance(0);
          return;

        case "ads-1015-1":
          adc = ADS1015.getInstance(1);
          return;

        case "ads-1015-2":
          adc = ADS1015.getInstance(2);
          return;

        case "ads-1015-3":
          adc = ADS1015.getInstance(3);
          return;
      }
    }

    // This is reached for a non-symbol argument or an unmatched name, and the model turns it into
    // an evaluation failure.
    throw new IllegalArgumentException(
        String.format(
          "cannot create analog input with argument %s",
          argument));
  }

  @Override
  public Sexpression getValue()
  {
    // One reading gives a number and several a list, as for an inertial input.
    return InertialInput.toSexpression(adc.readValues());
  }

  @Override
  public void postConstruct()
  {
    // The converter is initialized here rather than in the constructor, so declaring an input does
    // not touch the hardware.
    adc.initialize();
  }

  @Override
  public void preDestroy()
  {
  }
}
