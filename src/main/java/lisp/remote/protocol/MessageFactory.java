/*
 * Decodes messages one after another from a byte array. It peeks at each type code to pick the
 * call or reply decoder, and that decoder rereads the code as part of its header.
 */
package lisp.remote.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collection;

import lisp.Combinator;

final class MessageFactory {
	private final Protocol protocol;
	private final Collection<Combinator> combinators;
	private final DataInputStream in;

	/** constructor */
	public MessageFactory(Protocol protocol, Collection<Combinator> combinators, byte[] bytes) {
		this.protocol = protocol;
		this.combinators = combinators;
		this.in = new DataInputStream(new ByteArrayInputStream(bytes));
	}

	/** constructs the next IncomingMessage from the given input */
	public Message getMessage() throws IOException {
		// Reset rewinds the four bytes so the header is read whole. Fewer than four bytes left
		// makes readInt throw EOFException.
		in.mark(4);
		int messagetype = in.readInt();
		in.reset();

		switch (messagetype) {
		case Message.TYPE_CALL:
			return IncomingCall.unmarshal(combinators, in);
		case Message.TYPE_REPLY:
			return IncomingReply.unmarshal(protocol, in);
		default:
			throw new IOException("unknown message type "+messagetype);
		}
	}
}
