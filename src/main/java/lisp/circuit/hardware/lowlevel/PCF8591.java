/*
 * Talks to an I2C converter at 0x48 through one shared instance that serves as both a four-channel
 * analog input and a single analog output. Every call opens the bus file and sends a control byte
 * followed by the last output value. Because of this, reading also re-sends aout and keeps the
 * output level unchanged.
 */
package lisp.circuit.hardware.lowlevel;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class PCF8591 extends I2C implements ADC, DAC {
	private static final int I2C_ADDR = 0x48;
	
	private static final int DA_ACTIVE = 0x40;
	private static final int AUTO_INC = 0x04;
	
	private static PCF8591 instance;
	
	public static PCF8591 getInstance() {
		if (instance == null) {
			instance = new PCF8591();
		}
		return instance;
	}
	
	private PCF8591() {
	}
	
	@Override
	public void initialize() {
		loadLibrary();
	}

	@Override
	public int[] readValues() {
		try (RandomAccessFile file = openFile()) {
			setSlaveAddress(file, I2C_ADDR);
			file.write(new byte[] { DA_ACTIVE | AUTO_INC, (byte) aout });
			// The first byte returned is discarded; the next four are channels 0 to 3, each in the
			// range 0 to 255.
			file.readByte();
			int ain0 = file.readUnsignedByte();
			int ain1 = file.readUnsignedByte();
			int ain2 = file.readUnsignedByte();
			int ain3 = file.readUnsignedByte();
			return new int[] { ain0, ain1, ain2, ain3 };
		} catch (IOException x) {
			throw new IllegalStateException(x);
		}
	}

	@Override
	public void writeValues(int[] values) {
		// Only values[0] is used, and an empty array throws before anything is written. The byte
		// cast keeps the low 8 bits, so 300 is sent as 44.
		aout = values[0];
		try (RandomAccessFile file = openFile()) {
			setSlaveAddress(file, I2C_ADDR);
			file.write(new byte[] { DA_ACTIVE, (byte) aout });
		} catch (IOException x) {
			throw new IllegalStateException(x);
		}
	}

	private int aout;
}
