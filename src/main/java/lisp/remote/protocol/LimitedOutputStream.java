/*
 * Passes bytes to another stream until a byte budget is used up; with limit 3, three bytes pass
 * and the fourth write throws EOFException.
 */
package lisp.remote.protocol;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

final class LimitedOutputStream extends OutputStream {
	private final OutputStream out;
	private int remaining;

	public LimitedOutputStream(OutputStream out, int limit) {
		this.out = out;
		this.remaining = limit;
	}

	@Override
	public void write(int b) throws IOException {
		if (remaining <= 0) {
			throw new EOFException("excessive message size");
		}

		out.write(b);
		--remaining;
	}
}
