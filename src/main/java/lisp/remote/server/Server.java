package lisp.remote.server;

import java.io.IOException;
import java.net.SocketException;
import java.util.Collection;
import java.util.LinkedList;

import lisp.CannotEvalException;
import lisp.Combinator;
import lisp.Place;
import lisp.Sexpression;
import lisp.environment.Environment;
import lisp.remote.protocol.IncomingReply;
import lisp.remote.protocol.OutgoingCall;
import lisp.remote.protocol.Protocol;

/**
 * Answers calls at its place and calls other places. Its noticing thread receives the messages.
 */
public final class Server {
	private final Protocol protocol;
	private final Noticing noticing;
	private volatile boolean stopped;

	/** constructor */
	public Server(Place place, Collection<Combinator> combinators) throws SocketException {
		this.protocol = new Protocol(place, combinators);
		this.noticing = new Noticing(this);
		this.noticing.start();
	}

	public Protocol getProtocol() {
		return protocol;
	}

	public boolean isStopped() {
		return stopped;
	}

	/** stops noticing, which ends within the socket timeout, and then closes the socket */
	public void stop() throws InterruptedException {
		stopped = true;
		noticing.join();
		protocol.close();
	}

	/** returns the places heard from within the expiry interval */
	public LinkedList<Place> getPlaces() {
		return noticing.getPlaces();
	}

	/**
	 * Evaluates the expression at the given place in a frame holding the bindings of the given
	 * environment. A failure there, or no reply within the expiry interval, is a
	 * CannotEvalException.
	 */
	public Sexpression call(Place place, Environment environment, Sexpression expression)
		throws IOException, InterruptedException, CannotEvalException {

		OutgoingCall call = protocol.call(place, environment, expression);
		IncomingReply reply = call.waitForReply(protocol.getExpiryInterval());
		if (reply == null) {
			protocol.removeCall(call.getId());
			throw new CannotEvalException("no reply from "+place.getName());
		}

		if (reply.getSymbol() != null) {
			throw new CannotEvalException(reply.getExpression());
		}

		return reply.getExpression();
	}
}
