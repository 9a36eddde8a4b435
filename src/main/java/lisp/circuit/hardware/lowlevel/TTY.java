/*
 * Serial device backed by /dev/tty<name>, opened as a read-write RandomAccessFile. getInstance
 * keeps one TTY per name in a static map, so repeated calls share the same file and reader thread.
 * open does nothing once the file is open. close first closes the file and then stops the reader
 * thread through the base class.
 */
package lisp.circuit.hardware.lowlevel;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public final class TTY extends SerialDevice {
	/**
	 * getName fills %s, so the name USB0 opens /dev/ttyUSB0.
	 */
	private static final String FILE_NAME = "/dev/tty%s";
	
	private static HashMap<String, TTY> serialbyname = new HashMap<>();
	
	public static TTY getInstance(String name) {
		// computeIfAbsent creates the device only on the first request for a name; later calls
		// return that same object.
		return serialbyname.computeIfAbsent(name, TTY::new);
	}
	
	private volatile RandomAccessFile file;
	
	private TTY(String name) {
		super(name);
	}

	@Override
	public void open() {
		if (file != null) {
			return;
		}
		try {
			file = new RandomAccessFile(String.format(FILE_NAME, getName()), "rw");
		} catch (Exception x) {
			throw new IllegalStateException(x);
		}
	}

	@Override
	boolean isOpen() {
		return file != null;
	}
	
	@Override
	int read() throws IOException {
		return file.read();
	}
	
	@Override
	void write(char value) throws IOException {
		// one byte per character, matching read()
		file.write(value);
	}
	
	@Override
	public void close() {
		if (file != null) {
			try {
				file.close();
				// Clearing file makes isOpen false, so the reader loop does not begin another
				// line.
				file = null;
			} catch (Exception x) {
				throw new IllegalStateException(x);
			}
		}
		super.close();
	}
}
