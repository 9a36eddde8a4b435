/*
 * Reads a remote call message from a stream: the header with its id, the calling place, then an
 * environment and an expression decoded by a fresh Marshaller built from the given combinators.
 * The Marshaller stays with the call, and OutgoingReply later encodes its result with it. If the
 * body cannot be decoded, the call still carries its id, caller and marshaller, with a null
 * environment and expression.
 */
package lisp.remote.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import lisp.Combinator;
import lisp.Place;
import lisp.Sexpression;
import lisp.environment.Environment;

public final class IncomingCall extends IncomingMessage {
	private final static Logger logger = Logger.getLogger(Protocol.class.getName());

	private final Long id;
	private final Place caller;
	private final Environment environment;
	private final Sexpression expression;
	private final Marshaller marshaller;

	private IncomingCall(
		Long id,
		Place caller,
		Environment environment,
		Sexpression expression,
		Marshaller marshaller) {

		this.id = id;
		this.caller = caller;
		this.environment = environment;
		this.expression = expression;
		this.marshaller = marshaller;
	}

	/**
	 * A failure in the header or the place propagates as IOException. Only failures while decoding
	 * the environment or expression are caught, unchecked ones included.
	 */
	public static IncomingCall unmarshal(Collection<Combinator> combinators, DataInputStream in)
		throws IOException {

		Long id = readMessageHeader(Message.TYPE_CALL, in);
		Place caller = Marshaller.readPlace(in);
		Marshaller marshaller = new Marshaller(combinators);

		try {
			Environment environment = marshaller.readEnvironment(in);
			Sexpression expression = marshaller.readExpression(in);
			return new IncomingCall(id, caller, environment, expression, marshaller);
		} catch (Exception e) {
			logger.log(Level.WARNING, "cannot unmarshal", e);
			// the expression and environment could not be read
			// return an incomplete IncomingCall with null values
			return new IncomingCall(id, caller, null, null, marshaller);
		}
	}

	@Override
	public int getType() {
		return Message.TYPE_CALL;
	}

	@Override
	public Long getId() {
		return id;
	}

	public Place getCaller() {
		return caller;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public Sexpression getExpression() {
		return expression;
	}

	public Marshaller getMarshaller() {
		return marshaller;
	}

	public int size() {
		return marshaller.getCurrentId();
	}
}
