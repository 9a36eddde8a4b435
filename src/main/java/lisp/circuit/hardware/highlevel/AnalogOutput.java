/*
 * Circuit output that sends each new value to a DAC chosen by the symbol argument. The converter
 * is initialized in postConstruct and then receives one integer per value change.
 */
package lisp.circuit.hardware.highlevel;

import lisp.CannotEvalException;
import lisp.Rational;
import lisp.Sexpression;
import lisp.Symbol;
import lisp.circuit.hardware.lowlevel.DAC;
import lisp.circuit.hardware.lowlevel.PCF8591;
import lisp.circuit.model.Output;

public final class AnalogOutput
    extends Output
{
  private final DAC dac;

  public AnalogOutput(Symbol name,Sexpression argument)
  {
    super(name);
    // Only the one symbol in the switch is accepted; any other symbol, or an argument that is not
    // a symbol, falls through to the exception.
    if (argument instanceof Symbol)
    {
      Symbol argumentsymbol = (Symbol)argument;
      String argumentstring = argumentsymbol.getName();
      switch(argumentstring)
      {
        case "pcf-8591":
          dac = PCF8591.getInstance();
          return;
      }
    }

    throw new IllegalArgumentException(
      String.format(
        "cannot create analog output with argument %s",
        argument));
  }

  @Override
  protected void valueChanged()
  {
    Sexpression value = getValue();
    if (value instanceof Rational)
    {
      Rational rationalvalue = (Rational)value;
      try
      {
        // The rational is narrowed to an int and sent as a one-element array; a value that
        // intValue cannot convert raises CannotEvalException, which is turned into an
        // IllegalStateException.
        int[] writings = {rationalvalue.intValue()};
        dac.writeValues(writings);
        return;
      }
      catch(CannotEvalException ignore)
      {
        throw new IllegalStateException("analog output needs an small integer value");
      }
    }

    throw new IllegalStateException("only numbers are supported as values for analog output");
  }

  @Override
  public void postConstruct()
  {
    dac.initialize();
  }

  @Override
  public void preDestroy()
  {
  }
}
