package lisp.remote.protocol;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class IncomingMessage extends Message {
	/** reads the type and id message header from the given input stream */
	protected static Long readMessageHeader(int type, DataInputStream in) throws IOException {
		int messagetype = in.readInt();
		if (messagetype != type) {
			throw new IOException("unexpected message type "+messagetype);
		}

		return in.readLong();
	}
}
