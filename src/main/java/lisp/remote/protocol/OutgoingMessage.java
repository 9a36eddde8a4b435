package lisp.remote.protocol;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class OutgoingMessage extends Message {
	/** marshals this OutgoingMessage into the given output stream */
	abstract public void marshal(DataOutputStream out) throws IOException;

	/** writes the type and id message header to the given output stream */
	protected final void writeMessageHeader(DataOutputStream out) throws IOException {
		int type = getType();
		long id = getId();
		out.writeInt(type);
		out.writeLong(id);
	}
}
