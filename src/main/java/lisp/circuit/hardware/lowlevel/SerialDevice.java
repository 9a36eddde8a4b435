/*
 * Base class for line-oriented serial devices: subclasses supply open, isOpen and single-character
 * read and write, and this class adds newline framing. readLinesInto starts one daemon thread,
 * named after the device, that splits input at '\n' and hands each line to the consumer. End of
 * stream or any read error is passed to onException and ends the thread. writeLine sends the text
 * followed by '\n', and close interrupts the reader and waits up to 3 seconds for it.
 */
package lisp.circuit.hardware.lowlevel;

import java.io.EOFException;
import java.io.IOException;

public abstract class SerialDevice {
	private final String name;
	private volatile Thread thread;
	
	SerialDevice(String name) {
		this.name = name;
	}
	
	final String getName() { return name; }
	
	public abstract void open();
	
	abstract boolean isOpen();
	
	abstract int read() throws IOException;
	
	abstract void write(char value) throws IOException;

	public final void readLinesInto(LineConsumer consumer) {
		// Only one reader thread is allowed per device; a second call throws until close clears
		// the thread.
		if (thread != null) {
			throw new IllegalStateException(String.format("%s is already read", name));
		}
		thread = new Thread(() -> {
			// isOpen is checked only between lines, so open must be called first; otherwise the
			// thread exits at once without notifying the consumer.
			while (isOpen()) {
				try {
					StringBuilder builder = new StringBuilder();
					for ( ; ; ) {
						int c = read();
						if (c < 0) {
							throw new EOFException(String.format("%s disconnected", name));
						} else if (c == '\n') {
							consumer.acceptLine(builder.toString());
							break;
						} else {
							// Each value read becomes one char, and a '\r' stays in the line.
							builder.append((char) c);
						}
					}
				} catch (Exception x) {
					consumer.onException(x);
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.setName(name);
		thread.start();
	}
	
	public final void writeLine(String line) {
		try {
			for (int i = 0; i < line.length(); i++) {
				write(line.charAt(i));
			}
			write('\n');
		} catch (IOException x) {
			throw new IllegalStateException(x);
		}
	}

	public void close() {
		if (thread != null) {
			try {
				thread.interrupt();
				// If the reader has not finished within 3 seconds, thread is still cleared, which
				// allows a new reader to start.
				thread.join(3000);
				thread = null;
			} catch (Exception x) {
				throw new IllegalStateException(x);
			}
		}
	}
}
