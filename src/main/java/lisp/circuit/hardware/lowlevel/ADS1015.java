package lisp.circuit.hardware.lowlevel;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class ADS1015
    extends I2C
    implements ADC
{
  private static final int I2C_ADDR = 0x48;               // device address when ADDR is tied to GND
  private static final int CONTROL_REG = 0x1;              // control register
  private static final int CONVERSION_REG = 0x0;           // conversion register (read only)
  private static final int START_SINGLE_CONVERSION = 0x80; // start conversion
  private static final int SINGLE_ENDED = 0x40;            // input terminated to GND
  private static final int SINGLE_SHOT_MODE = 0x1;         // device performs a single conversion, then goes into power down
  private static final int DISABLE_COMPARATOR = 0x3;       // comparator disabled

  /**
   * One instance per input index 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
   */
  private static ADS1015[] adcbyinput = new ADS1015[4];

  public static ADS1015 getInstance(int input)
  {
    if (adcbyinput[input] == null)
    {
      adcbyinput[input] = new ADS1015(input);
    }

    return adcbyinput[input];
  }

  private final int input;

  private ADS1015(int input)
  {
    this.input = input;
  }

  public void initialize()
  {
    // Initialization only loads the native ioctl library, which readValues needs.
    loadLibrary();
  }

  public int[] readValues()
  {
    try (RandomAccessFile file = openFile())
    {
      // Each read opens a new file handle, so the slave address has to be set every time.
      setSlaveAddress(file,I2C_ADDR);
      file.write(new byte[]{CONTROL_REG,(byte)(START_SINGLE_CONVERSION | SINGLE_ENDED | (input << 4) | SINGLE_SHOT_MODE),DISABLE_COMPARATOR});
      // Writes the single byte that points the device at the conversion register before reading.
      file.write(CONVERSION_REG);
      // readShort reads the two result bytes big-endian; the signed 12-bit result fills the upper bits.
      int ain = file.readShort() >> 4;
      return new int[]{ain};
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
