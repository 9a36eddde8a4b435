/*
 * Reads a reply message and pairs it with the pending OutgoingCall of the same id, which is taken
 * from the protocol before the body is read. The symbol is read statically and the expression with
 * that call's own Marshaller. An IOException while reading the body yields a reply with symbol
 * error and a fixed message string instead of failing.
 */
package lisp.remote.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import lisp.Chars;
import lisp.Sexpression;
import lisp.Symbol;

public final class IncomingReply extends IncomingMessage {
	private final static Symbol ERROR = Symbol.createSymbol("error");
	private final static Chars CANNOT_UNMARSHAL = new Chars("cannot unmarshal reply");
	private final static Logger logger = Logger.getLogger(Protocol.class.getName());

	private final OutgoingCall call;
	private final Symbol symbol;
	private final Sexpression expression;

	private IncomingReply(OutgoingCall call, Symbol symbol, Sexpression expression) {
		this.call = call;
		this.symbol = symbol;
		this.expression = expression;
	}

	public static IncomingReply unmarshal(Protocol protocol, DataInputStream in) throws IOException {
		Long id = readMessageHeader(Message.TYPE_REPLY, in);
		// An id with no pending call throws. The call is taken here even if decoding fails later,
		// so a second reply for the same id also throws.
		OutgoingCall call = protocol.removeCall(id);
		if (call == null) {
			throw new IOException("no call with id "+id);
		}

		Marshaller marshaller = call.getMarshaller();

		try {
			Symbol symbol = Marshaller.readSymbol(in);
			Sexpression expression = marshaller.readExpression(in);
			logger.info("received response for call "+id);
			return new IncomingReply(call, symbol, expression);
		} catch (IOException e) {
			logger.log(Level.WARNING, "cannot unmarshal", e);
			return new IncomingReply(call, ERROR, CANNOT_UNMARSHAL);
		}
	}

	@Override
	public int getType() {
		return Message.TYPE_REPLY;
	}

	@Override
	public Long getId() {
		return call.getId();
	}

	public OutgoingCall getCall() {
		return call;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public Sexpression getExpression() {
		return expression;
	}
}
