/*
 * Holds a decoded CONNACK: the session-present flag and the broker's return code. MQTTBrokerProxy
 * accepts CONNECTION_ACCEPTED and turns every other code into an IOException.
 */
package lisp.circuit.net.mqtt;

final class ConnectAcknowledgementPacket extends AbstractPacket {

	/**
	 * Bit in the first header byte; the public constants are return codes for the second byte.
	 */
	final static int SESSION_PRESENT = 1;
	public final static int CONNECTION_ACCEPTED = 0;
	public final static int UNACCEPTABLE_PROTOCOL_VERSION = 1;
	public final static int IDENTIFIER_REJECTED = 2;
	public final static int SERVER_UNAVAILABLE = 3;
	public final static int BAD_USER_NAME_OR_PASSWORD = 4;
	public final static int NOT_AUTHORIZED = 5;

	private final boolean sessionpresent;
	private final int returncode;

	ConnectAcknowledgementPacket(final boolean sessionpresent, final int returncode) {
		super(CONNACK, 0);
		this.sessionpresent = sessionpresent;
		this.returncode = returncode;
	}

	public boolean isSessionPresent() {
		return this.sessionpresent;
	}

	public int getReturnCode() {
		return this.returncode;
	}

	@Override
	protected byte[] getHeader() {
		final byte[] header = new byte[2];
		if (this.sessionpresent) {
			header[0] |= SESSION_PRESENT;
		}
		// The cast keeps the low eight bits of the code.
		header[1] = (byte) this.returncode;
		return header;
	}

	@Override
	protected byte[] getPayload() {
		return null;
	}

	@Override
	public String toString() {
		return "connect acknowledgement";
	}
}
