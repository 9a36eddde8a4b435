/*
 * Circuit input fed by lines from a serial device: the port is picked from the operating system
 * name, and the symbol argument picks the consumer that parses those lines. postConstruct opens
 * the port and hands it the consumer, and preDestroy closes it. Each getValue call converts the
 * consumer's latest Java objects into Lisp values, recursively for maps and arrays.
 */
package lisp.circuit.hardware.highlevel;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.util.Map;

import lisp.Chars;
import lisp.List;
import lisp.Rational;
import lisp.RubyStyleObject;
import lisp.Sexpression;
import lisp.Symbol;
import lisp.circuit.hardware.lowlevel.COM;
import lisp.circuit.hardware.lowlevel.GPS;
import lisp.circuit.hardware.lowlevel.LineConsumer;
import lisp.circuit.hardware.lowlevel.PythonDictionary;
import lisp.circuit.hardware.lowlevel.SerialDevice;
import lisp.circuit.hardware.lowlevel.TTY;
import lisp.circuit.model.Input;

public final class SerialInput
    extends Input
{
  private final SerialDevice device;
  private final LineConsumer consumer;

  public SerialInput(Symbol name,Sexpression argument)
  {
    super(name);
    if (argument instanceof Symbol)
    {
      Symbol argumentsymbol = (Symbol)argument;
      String argumentstring = argumentsymbol.getName();
      // On Windows the first of two COM ports that can be opened is used; any other system uses
      // ACM0. The device is chosen before the argument is checked.
      String osname = System.getProperty("os.name").toLowerCase();
      if (osname.contains("windows 7"))
      {
        device = COM.getInstance(findSerial("COM3","COM4"));
      }
      else
      if (osname.contains("windows"))
      {
        device = COM.getInstance(findSerial("COM10","COM11"));
      }
      else
      {
        device = TTY.getInstance("ACM0");
      }

      switch(argumentstring)
      {
        case "gps":
          consumer = new GPS();
          return;

        case "python-dictionary":
          consumer = new PythonDictionary();
          return;
      }
    }

    throw new IllegalArgumentException(
        String.format(
            "cannot create serial input with argument %s",
            argument));
  }

  @Override
  public Sexpression getValue()
  {
    Object[] readings = consumer.readValues();
    // Null means the consumer has nothing to report yet, and it is passed on as null.
    if (readings == null)
    {
      return null;
    }

    // A single reading is returned alone; several become a Lisp list in the same order.
    if (readings.length == 1)
    {
      return toSexpression(readings[0]);
    }
    else
    {
      return toList(readings);
    }
  }

  private static Sexpression toSexpression(Object object)
  {
    // Strings become Chars, integral types become Rationals, and a Double becomes a Rational
    // parsed from its decimal text. Maps and arrays are converted recursively, and anything else,
    // including a null element, raises IllegalStateException.
    if (object instanceof String)
    {
      return new Chars((String)object);
    }
    else
    if (object instanceof Integer)
    {
      return new Rational(((Integer)object).intValue());
    }
    else
    if (object instanceof Long)
    {
      return new Rational(((Long)object).longValue());
    }
    else
    if (object instanceof BigInteger)
    {
      return new Rational((BigInteger)object);
    }
    else
    if (object instanceof Double)
    {
      return new Rational(object.toString());
    }
    else
    if (object instanceof Map)
    {
      return toRubyStyleObject((Map<String,Object>)object);
    }
    else
    if (object instanceof Object[])
    {
      return toList((Object[])object);
    }
    else
    {
      throw new IllegalStateException(String.format("cannot convert %s into an expression",object));
    }
  }

  private static RubyStyleObject toRubyStyleObject(Map<String,Object> map)
  {
    RubyStyleObject instance = new RubyStyleObject(null);
    for (String key: map.keySet())
    {
      // Each string key becomes a symbol, so the object's slots are named after the map keys.
      instance.put(Symbol.createSymbol(key),toSexpression(map.get(key)));
    }

    return instance;
  }

  private static List toList(Object[] array)
  {
    List list = null;
    // Building from the last element keeps the original order; an empty array gives null.
    for (int i = array.length-1; i >= 0; --i)
    {
      list = new List(toSexpression(array[i]),list);
    }

    return list;
  }

  @Override
  public void postConstruct()
  {
    device.open();
    device.readLinesInto(consumer);
  }

  @Override
  public void preDestroy()
  {
    device.close();
  }

  private static String findSerial(String ... candidates)
  {
    for (String candidate: candidates)
    {
      try
      {
        // Opening the name under the Windows device prefix only checks that the port exists; the
        // file is closed at once, and the first candidate that opens wins.
        RandomAccessFile file = new RandomAccessFile("\\\\.\\" + candidate,"r");
        file.close();
        return candidate;
      }
      catch(IOException ignore)
      {
      }
    }

    throw new IllegalStateException("serial not found");
  }
}
