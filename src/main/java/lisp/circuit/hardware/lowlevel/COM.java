/*
 * Serial port reached through a helper executable, launched by open with the port name. Its
 * standard output is read as the incoming bytes, and outgoing characters are written to its
 * standard input. One instance is cached per name, and close stops the process and closes both
 * streams.
 */
package lisp.circuit.hardware.lowlevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public final class COM
    extends SerialDevice
{
  private static HashMap<String,COM> serialbyname = new HashMap<>();

  public static COM getInstance(String name)
  {
    return serialbyname.computeIfAbsent(name,COM::new);
  }

  /**
   * Volatile so that streams set in open and cleared in close are seen by other threads calling
   * read or write.
   */
  private volatile Process process;
  private volatile InputStream instream;
  private volatile OutputStream outstream;

  private COM(String name)
  {
    super(name);
  }

  @Override
  public void open()
  {
    TempFileResource resource =
      new TempFileResource(
              "serialporttoconsole",
              "exe",
              "1",
              "Circuit_Lisp_serialporttoconsole_exe_path",
              "Circuit_Lisp_serialporttoconsole_exe_version");
    resource.createFileIfNeeded();

    try
    {
      ProcessBuilder builder = new ProcessBuilder(resource.getPath(),getName());
      process = builder.start();
      instream = process.getInputStream();
      outstream = process.getOutputStream();
    }
    catch(Exception e)
    {
      throw new IllegalStateException(e);
    }
  }

  @Override
  boolean isOpen()
  {
    // The port counts as open while the helper process is alive.
    return process.isAlive();
  }

  @Override
  int read()
    throws IOException
  {
    return instream.read();
  }

  @Override
  void write(char c)
    throws IOException
  {
    outstream.write(c);
  }

  @Override
  public void close()
  {
    if (process != null)
    {
      process.destroy();
      process = null;
    }

    if (instream != null)
    {
      try
      {
        instream.close();
        // Each field is cleared only when its close call succeeded.
        instream = null;
      }
      catch(IOException ignore)
      {
      }
    }

    if (outstream != null)
    {
      try
      {
        outstream.close();
        outstream = null;
      }
      catch(IOException ignore)
      {
      }
    }

    super.close();
  }
}
