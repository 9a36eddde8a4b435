package lisp.remote.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import lisp.CannotEvalException;
import lisp.Chars;
import lisp.Closure;
import lisp.Combinator;
import lisp.Place;
import lisp.Sexpression;
import lisp.Symbol;
import lisp.environment.Environment;

/**
 * Sends each message in one UDP datagram from the socket bound to this place, and answers or
 * completes the messages it receives there.
 */
public final class Protocol {
	private final static Symbol ERROR = Symbol.createSymbol("error");
	/** the largest UDP payload over IPv4 */
	private final static int LIMIT = 65507;
	/** how long notice waits for a datagram, in milliseconds */
	private final static int TIMEOUT = 500;
	/** how long a call waits for its reply and a noticed place stays listed, in milliseconds */
	private final static long EXPIRY_INTERVAL = 5000;

	private final Place place;
	private final Collection<Combinator> combinators;
	private final DatagramSocket socket;
	private final Map<Long, OutgoingCall> callsbyid;
	private final AtomicLong lastid;

	/** constructor */
	public Protocol(Place place, Collection<Combinator> combinators) throws SocketException {
		this.place = place;
		this.combinators = combinators;
		this.socket = new DatagramSocket(place.getSocketAddress());
		this.socket.setSoTimeout(TIMEOUT);
		this.callsbyid = new ConcurrentHashMap<>();
		this.lastid = new AtomicLong();
	}

	public long getExpiryInterval() {
		return EXPIRY_INTERVAL;
	}

	/** sends a call to the given place and keeps it until it is removed */
	public OutgoingCall call(Place called, Environment environment, Sexpression expression)
		throws IOException {

		Long id = lastid.incrementAndGet();
		Marshaller marshaller = new Marshaller(combinators);
		OutgoingCall call = new OutgoingCall(id, place, called, environment, expression, marshaller);
		// The call is kept before it is sent, so an early reply finds it.
		callsbyid.put(id, call);
		try {
			send(call, called);
		} catch (IOException e) {
			callsbyid.remove(id);
			throw e;
		}

		return call;
	}

	public OutgoingCall removeCall(Long id) {
		return callsbyid.remove(id);
	}

	/**
	 * Receives one datagram and returns the place it came from: the caller of a call, the called
	 * place of a reply. Returns null when nothing came within the socket timeout.
	 */
	public Place notice() throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[LIMIT], LIMIT);
		try {
			socket.receive(packet);
		} catch (SocketTimeoutException e) {
			return null;
		}

		byte[] bytes = Arrays.copyOf(packet.getData(), packet.getLength());
		Message message = new MessageFactory(this, combinators, bytes).getMessage();
		if (message instanceof IncomingCall) {
			IncomingCall call = (IncomingCall) message;
			answer(call);
			return call.getCaller();
		}

		OutgoingCall call = ((IncomingReply) message).getCall();
		call.complete((IncomingReply) message);
		return call.getCalled();
	}

	public void close() {
		socket.close();
	}

	/** evaluates the call and replies with its value, or with error and the failure value */
	private void answer(IncomingCall call) throws IOException {
		Symbol symbol = null;
		Sexpression value;
		try {
			// A call whose body could not be read has no environment; it is answered as failed.
			if (call.getEnvironment() == null) {
				throw new CannotEvalException("cannot unmarshal call");
			}

			value = new Closure(call.getEnvironment(), call.getExpression()).eval();
		} catch (CannotEvalException e) {
			symbol = ERROR;
			value = e.getSexpression();
		}

		try {
			send(new OutgoingReply(call, symbol, value), call.getCaller());
		} catch (IOException e) {
			// A value that cannot be marshalled is answered as failed, with the reason.
			send(new OutgoingReply(call, ERROR, new Chars(e.getMessage())), call.getCaller());
		}
	}

	/** sends the message in one datagram to the given place */
	private void send(OutgoingMessage message, Place to) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		message.marshal(new DataOutputStream(new LimitedOutputStream(bytes, LIMIT)));
		socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), to.getSocketAddress()));
	}
}
