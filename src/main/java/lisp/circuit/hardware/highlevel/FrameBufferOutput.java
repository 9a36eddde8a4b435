package lisp.circuit.hardware.highlevel;

import lisp.CannotEvalException;
import lisp.List;
import lisp.Rational;
import lisp.Sexpression;
import lisp.Symbol;
import lisp.circuit.hardware.lowlevel.FB;
import lisp.circuit.hardware.lowlevel.SenseHatFB;
import lisp.circuit.model.Output;

/**
 * Frame buffer output; "sense-hat" is the only argument accepted. The value is a list of up to 8 rows,
 * each a list of up to 8 pixels, a pixel a number (grey) or a list (r g b).
 */
public final class FrameBufferOutput
    extends Output
{
  private final FB fb;

  public FrameBufferOutput(Symbol name,Sexpression argument)
  {
    super(name);
    if (argument instanceof Symbol)
    {
      Symbol argumentsymbol = (Symbol)argument;
      String argumentstring = argumentsymbol.getName();
      switch(argumentstring)
      {
        case "sense-hat":
          fb = SenseHatFB.getInstance();
          return;
      }
    }

    throw new IllegalArgumentException(
      String.format(
        "cannot create frame buffer output with argument %s",
        argument));
  }

  @Override
  protected void valueChanged()
  {
    // Pixels left out stay black, since every value starts from a fresh buffer.
    byte[] data = new byte[fb.size()];
    List rows = toList(getValue(),0,8);
    for (int y = 0; rows != null; ++y, rows = rows.rest())
    {
      List pixels = toList(rows.first(),0,8);
      for (int x = 0; pixels != null; ++x, pixels = pixels.rest())
      {
        Sexpression pixel = pixels.first();
        if (pixel instanceof Rational)
        {
          fb.setPixel(x,y,toInt(pixel),data);
        }
        else
        {
          List rgb = toList(pixel,3,3);
          fb.setPixel(x,y,toInt(rgb.first()),toInt(List.second(rgb)),toInt(rgb.rest().rest().first()),data);
        }
      }
    }

    fb.showPixels(data);
  }

  private static List toList(Sexpression value,int minimum,int maximum)
  {
    if ((value == null) || (value instanceof List))
    {
      int length = List.length((List)value);
      if ((length >= minimum) && (length <= maximum))
      {
        return (List)value;
      }
    }

    throw refuse();
  }

  private static int toInt(Sexpression value)
  {
    if (value instanceof Rational)
    {
      try
      {
        return ((Rational)value).intValue();
      }
      catch(CannotEvalException ignore)
      {
      }
    }

    throw refuse();
  }

  private static IllegalStateException refuse()
  {
    return new IllegalStateException("frame buffer output needs up to 8 rows of up to 8 pixels, each a number or a list (r g b)");
  }

  @Override
  public void postConstruct()
  {
    fb.initialize();
  }

  @Override
  public void preDestroy()
  {
  }
}
