/*
 * Encodes the answer to an IncomingCall: a header with the call's id, the symbol, then the
 * expression.
 */
package lisp.remote.protocol;

import java.io.DataOutputStream;
import java.io.IOException;

import lisp.Sexpression;
import lisp.Symbol;

public final class OutgoingReply extends OutgoingMessage {
	private final Symbol symbol;
	private final Sexpression expression;
	private final IncomingCall call;

	public OutgoingReply(IncomingCall call, Symbol symbol, Sexpression expression) {
		this.call = call;
		this.symbol = symbol;
		this.expression = expression;
	}

	public IncomingCall getCall() {
		return call;
	}

	@Override
	public int getType() {
		return Message.TYPE_REPLY;
	}

	@Override
	public Long getId() {
		return call.getId();
	}

	@Override
	public void marshal(DataOutputStream out) throws IOException {
		writeMessageHeader(out);
		Marshaller.writeSymbol(symbol, out);
		// The reply is written with the same Marshaller instance that read the request.
		Marshaller marshaller = call.getMarshaller();
		marshaller.writeExpression(expression, out);
	}
}
