/*
 * Shared base for devices on the /dev/i2c-1 bus: a caller opens the bus file, selects a device
 * address through a native ioctl, then reads and writes it. The native library must be loaded with
 * loadLibrary before setSlaveAddress is used.
 */
package lisp.circuit.hardware.lowlevel;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

abstract class I2C
{
  private static final String FILE_NAME = "/dev/i2c-1";

  private static final int I2C_SLAVE = 0x0703;

  private static boolean libraryloaded;

  static RandomAccessFile openFile()
    throws IOException
  {
    return new RandomAccessFile(FILE_NAME,"rw");
  }

  static void setSlaveAddress(RandomAccessFile file,int address)
    throws IOException
  {
    FileDescriptor fd = file.getFD();
    int res = I2C.ioctl(fd,I2C_SLAVE,null,address);
    if (res < 0)
    {
      throw new IOException(String.format("ioctl returned %s",res));
    }
  }

  private static native int ioctl(FileDescriptor fd,int request,byte[] buffer,int argument);

  static synchronized void loadLibrary()
  {
    // The flag is set only after a successful load, so a failed load is retried on the next call.
    if (libraryloaded)
    {
      return;
    }

    TempFileResource resource =
      new TempFileResource(
              "lib_i2c",
              "so",
              "1",
              "Circuit_Lisp_lib_i2c_path",
              "Circuit_Lisp_lib_i2c_version");
    resource.createFileIfNeeded();
    System.load(resource.getPath());
    libraryloaded = true;
  }
}
