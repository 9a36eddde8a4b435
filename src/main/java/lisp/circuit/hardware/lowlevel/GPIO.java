/*
 * Drives one pin through the Linux sysfs GPIO files. export writes the id to the export file and
 * waits for the pin directory; setDirection, readValue and writeValue then use files inside it,
 * and unexport releases the pin. Each id maps to one cached instance, and every I/O failure is
 * rethrown as IllegalStateException carrying the id.
 */
package lisp.circuit.hardware.lowlevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public final class GPIO
{
  private static final String EXPORT_FILE_NAME = "/sys/class/gpio/export";
  private static final String UNEXPORT_FILE_NAME = "/sys/class/gpio/unexport";
  private static final String DIRECTORY_NAME = "/sys/class/gpio/gpio%s";
  private static final String DIRECTION_FILE_NAME = "/sys/class/gpio/gpio%s/direction";
  private static final String VALUE_FILE_NAME = "/sys/class/gpio/gpio%s/value";

  private static HashMap<String,GPIO> gpiobyid = new HashMap<>();

  public static GPIO getInstance(String id)
  {
    return gpiobyid.computeIfAbsent(id,GPIO::new);
  }

  private final String id;

  private GPIO(String id)
  {
    this.id = id;
  }

  public void export()
  {
    try (FileOutputStream out = new FileOutputStream(EXPORT_FILE_NAME,true))
    {
      GPIO.echo(id,out);
      // Blocks until the pin's directory exists, so a setDirection call right after export finds
      // its file; there is no time limit.
      GPIO.await(new File(String.format(DIRECTORY_NAME,id)));
    }
    catch(Exception e)
    {
      throw new IllegalStateException(id,e);
    }
  }

  public void setDirection(String direction)
  {
    try (FileOutputStream out = new FileOutputStream(String.format(DIRECTION_FILE_NAME,id)))
    {
      echo(direction,out);
    }
    catch(IOException e)
    {
      throw new IllegalStateException(id,e);
    }
  }

  public boolean readValue()
  {
    try (FileInputStream in = new FileInputStream(String.format(VALUE_FILE_NAME,id)))
    {
      // Only the first byte matters: the character 0 means low and 1 means high, while anything
      // else or an empty file is an error.
      int nextbyte = in.read();
      if (nextbyte < 0)
      {
        throw new IllegalStateException("end of file for gpio" + id);
      }

      if (nextbyte == '0')
      {
        return false;
      }

      if (nextbyte == '1')
      {
        return true;
      }

      throw new IllegalStateException("unexpected input " + nextbyte + " from gpio" +id);
    }
    catch(IOException e)
    {
      throw new IllegalStateException(id,e);
    }
  }

  public void writeValue(boolean value)
  {
    try (FileOutputStream out = new FileOutputStream(String.format(VALUE_FILE_NAME,id)))
    {
      if (value)
      {
        echo("1",out);
      }
      else
      {
        echo("0",out);
      }
    }
    catch(IOException e)
    {
      throw new IllegalStateException(id,e);
    }
  }

  public void unexport()
  {
    try (FileOutputStream out = new FileOutputStream(UNEXPORT_FILE_NAME))
    {
      GPIO.echo(id,out);
    }
    catch(IOException e)
    {
      throw new IllegalStateException(id,e);
    }
  }

  private static void echo(String line,OutputStream out)
    throws IOException
  {
    // Every write is the text plus a newline, UTF-8 encoded, sent in one write call.
    String linenl = line + '\n';
    byte[] bytes = linenl.getBytes("UTF-8");
    out.write(bytes);
  }

  private static void await(File file)
    throws InterruptedException
  {
    // Polls every 100 milliseconds until the file exists; an interrupt ends the wait by throwing
    // InterruptedException.
    while(file.exists() == false)
    {
      Thread.sleep(100);
    }
  }
}
