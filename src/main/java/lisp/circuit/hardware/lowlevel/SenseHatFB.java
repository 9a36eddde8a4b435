/*
 * Drives an 8x8 LED matrix that is exposed as a Linux framebuffer. initialize finds the device
 * once: it scans /sys/class/graphics for an fb entry whose name file contains the expected label,
 * then uses the entry of the same name under /dev. Callers fill a 128-byte buffer (size()) through
 * setPixel, and showPixels writes the whole buffer starting at offset 0.
 */
package lisp.circuit.hardware.lowlevel;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class SenseHatFB implements FB {
	private static final String GRAPHICS_DIRECTORY_NAME = "/sys/class/graphics/";
	private static final String NAME_FILE_NAME = "name";
	private static final String DEV_DIRECTORY_NAME = "/dev";
	private static final String FB_PREFIX = "fb";
	private static final String FRAME_BUFFER_NAME = "RPi-Sense FB";

	private static SenseHatFB instance;
	
	public static SenseHatFB getInstance() {
		if (instance == null) {
			instance = new SenseHatFB();
		}
		return instance;
	}
	
	private File framebuffer;
	
	private SenseHatFB() {
	}
	
	@Override
	public void initialize() {
		if (framebuffer == null) {
			framebuffer = findDevice();
		}
	}
	
	@Override
	public int size() {
		return 8 * 8 * 2;
	}
	
	@Override
	public void setPixel(int x, int y, int grey, byte[] fb) {
		setPixel(x, y, grey, grey, grey, fb);
	}
	
	@Override
	public void setPixel(int x, int y, int r, int g, int b, byte[] fb) {
		// Coordinates outside 0 to 7 are ignored instead of throwing, and each colour channel is
		// clamped to 0 to 255.
		if (x < 0 || x > 7 || y < 0 || y > 7) {
			return;
		}
		if (r < 0) {
			r = 0;
		}
		if (r > 0xFF) {
			r = 0xFF;
		}
		if (g < 0) {
			g = 0;
		}
		if (g > 0xFF) {
			g = 0xFF;
		}
		if (b < 0) {
			b = 0;
		}
		if (b > 0xFF) {
			b = 0xFF;
		}
		// Pixels are packed as 5 bits red, 6 bits green, 5 bits blue. For r=255, g=128, b=0 this
		// gives 31<<11 = 63488 plus 32<<5 = 1024, which is 64512 (0xFC00).
		int bits16 = ((r >> 3) & 0x1F) << 11;
		bits16 += ((g >> 2) & 0x3F) << 5;
		bits16 += ((b >> 3) & 0x1F);
		// Each row is 16 bytes and each pixel is two bytes, low byte first; for example, (3,2)
		// starts at index 38.
		int index = x * 2 + y * 16;
		fb[index] = (byte) (bits16 & 0xFF);
		fb[index + 1] = (byte) ((bits16 >> 8) & 0xFF);
	}

	@Override
	public void showPixels(byte[] fb) {
		try (RandomAccessFile file = openFile()) {
			file.seek(0);
			file.write(fb);
		} catch (IOException x) {
			throw new IllegalStateException(x);
		}
	}
	
	/**
	 * Relies on initialize having set framebuffer.
	 */
	private RandomAccessFile openFile() throws IOException {
		return new RandomAccessFile(framebuffer, "rw");
	}
	
	private static File findDevice() {
		File graphics = new File(GRAPHICS_DIRECTORY_NAME);
		// If listFiles returns null because the directory cannot be listed, the search ends in the
		// device-not-found exception.
		File[] fbs = graphics.listFiles((dir, name) -> name.startsWith(FB_PREFIX));
		if (fbs != null) {
			for (File fb : fbs) {
				File fbname = new File(fb, NAME_FILE_NAME);
				if (fbname.isFile()) {
					try (FileReader reader = new FileReader(fbname)) {
						// Only the first read of up to 128 characters is checked for the label.
						final char[] buffer = new char[128];
						int count = reader.read(buffer);
						if (count > 0) {
							String content = new String(buffer, 0, count);
							if (content.contains(FRAME_BUFFER_NAME)) {
								File device = new File(DEV_DIRECTORY_NAME, fb.getName());
								if (device.exists()) {
									return device;
								}
							}
						}
					} catch (IOException x) {
						throw new IllegalStateException(x);
					}
				}
			}
		}
		throw new IllegalStateException("device not found");
	}
}
