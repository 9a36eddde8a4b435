package lisp.remote.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lisp.Place;
import lisp.Sexpression;
import lisp.environment.Environment;

/**
 * A call to another place. It is kept by the protocol until its reply completes it.
 */
public final class OutgoingCall extends OutgoingMessage {
	private final Long id;
	private final Place caller;
	private final Place called;
	private final Environment environment;
	private final Sexpression expression;
	private final Marshaller marshaller;
	private final CountDownLatch replied;
	private volatile IncomingReply reply;

	/** constructor */
	public OutgoingCall(
		Long id,
		Place caller,
		Place called,
		Environment environment,
		Sexpression expression,
		Marshaller marshaller) {

		this.id = id;
		this.caller = caller;
		this.called = called;
		this.environment = environment;
		this.expression = expression;
		this.marshaller = marshaller;
		this.replied = new CountDownLatch(1);
	}

	@Override
	public int getType() {
		return Message.TYPE_CALL;
	}

	@Override
	public Long getId() {
		return id;
	}

	public Place getCalled() {
		return called;
	}

	public Marshaller getMarshaller() {
		return marshaller;
	}

	/** completes this call with the given reply */
	void complete(IncomingReply reply) {
		this.reply = reply;
		replied.countDown();
	}

	/** waits at most timeout milliseconds for the reply; null when none came */
	public IncomingReply waitForReply(long timeout) throws InterruptedException {
		replied.await(timeout, TimeUnit.MILLISECONDS);
		return reply;
	}

	/**
	 * The field order must match IncomingCall.unmarshal: header, caller, environment, expression.
	 */
	@Override
	public void marshal(DataOutputStream out) throws IOException {
		writeMessageHeader(out);
		Marshaller.writePlace(caller, out);
		marshaller.writeEnvironment(environment, out);
		marshaller.writeExpression(expression, out);
	}
}
