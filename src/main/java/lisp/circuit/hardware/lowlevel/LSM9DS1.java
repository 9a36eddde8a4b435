/*
 * Drives an I2C motion sensor at bus address 0x6B through one lazily created shared instance.
 * initialize must run before readValues: it loads the native library through the I2C base class,
 * sends a reset command, waits 100 ms, and then writes two control registers. Each readValues call
 * opens the bus file, selects the device, and points it at two output register blocks in turn. It
 * returns six unsigned 16-bit readings: accelerometer x, y, z, then gyroscope x, y, z.
 */
package lisp.circuit.hardware.lowlevel;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class LSM9DS1 extends I2C implements IMU {
	private static final int I2C_ADDR = 0x6B;
	
	private static final int CONTROL_REG_8 = 0x22;
	private static final int CONTROL_REG_1_G = 0x10;
	private static final int CONTROL_REG_5_XL = 0x1F;
	private static final int OUT_REG_X_L_XL = 0x28;
	private static final int OUT_REG_X_L_G = 0x18;
	
	private static final int SW_RESET = 1;
	private static final int IF_ADD_INC = 0x04;
	private static final int ODR_952 = 0xC0;
	private static final int XYZ_EN = 56;
	
	private static LSM9DS1 instance;
	
	public static LSM9DS1 getInstance() {
		if (instance == null) {
			instance = new LSM9DS1();
		}
		return instance;
	}

	private LSM9DS1() {
	}
	
	@Override
	public void initialize() {
		loadLibrary();
		reset();
		enable();
	}

	@Override
	public int[] readValues() {
		try (RandomAccessFile file = openFile()) {
			setSlaveAddress(file, I2C_ADDR);
			file.write(new byte[] { OUT_REG_X_L_XL });
			// readUnsignedShort takes the first byte it reads as the high byte, so each value lies
			// in 0 to 65535 and is never sign-extended.
			int ax = file.readUnsignedShort();
			int ay = file.readUnsignedShort();
			int az = file.readUnsignedShort();
			file.write(new byte[] { OUT_REG_X_L_G });
			int gx = file.readUnsignedShort();
			int gy = file.readUnsignedShort();
			int gz = file.readUnsignedShort();
			return new int[] {
					ax, ay, az,
					gx, gy, gz
			};
		} catch (IOException x) {
			throw new IllegalStateException(x);
		}
	}
	
	private static void reset() {
		try (RandomAccessFile file = openFile()) {
			setSlaveAddress(file, I2C_ADDR);
			// The IF_ADD_INC bit is written together with the reset bit, in the same control byte.
			file.write(new byte[] { CONTROL_REG_8, IF_ADD_INC | SW_RESET});
		} catch (IOException x) {
			throw new IllegalStateException(x);
		}
		try {
			// The pause gives the device time to finish resetting before enable writes its
			// configuration; an interrupt during the pause is rethrown as IllegalStateException.
			Thread.sleep(100);
		} catch (InterruptedException x) {
			throw new IllegalStateException(x);
		}
	}
	
	private static void enable() {
		try (RandomAccessFile file = openFile()) {
			setSlaveAddress(file, I2C_ADDR);
			// ODR_952 is 0xC0, which does not fit a signed byte, so it needs the cast; XYZ_EN (56)
			// fits without one.
			file.write(new byte[] { CONTROL_REG_1_G, (byte) ODR_952});
			file.write(new byte[] { CONTROL_REG_5_XL, XYZ_EN });
		} catch (IOException x) {
			throw new IllegalStateException(x);
		}
	}
}
