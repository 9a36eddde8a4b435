/*
 * Builds an MQTT CONNECT packet. The variable header holds the protocol name, level 4, connect
 * flags with clean session always set, and the two-byte keepalive. The payload holds the client id
 * and then the username and password if given, each as a length-prefixed string.
 */
package lisp.circuit.net.mqtt;

import java.io.ByteArrayOutputStream;

final class ConnectPacket extends AbstractPacket {

	private final static String PROTOCOL_NAME = "MQTT";

	private final static int PROTOCOL_LEVEL = 4;

	private static final int CLEAN_SESSION = 0x02;

	private final String username;
	private final String password;
	private final int keepalive;
	private final String clientid;

	ConnectPacket(final String username, final String password,
			final int keepalive, final String clientid) {
		super(CONNECT, 0);
		// The keepalive goes out in two bytes, so it must lie in 0 to 65535.
		if (keepalive < 0 || keepalive > 65535)
			throw new IllegalArgumentException("keepalive");
		this.username = username;
		this.password = password;
		this.keepalive = keepalive;
		// A null client id goes out as an empty string.
		this.clientid = (clientid == null) ? "" : clientid;
	}

	@Override
	protected byte[] getHeader() {
		// 0x80 marks a username and 0x40 a password, so both give 0x02 | 0x80 | 0x40 = 0xC2.
		int connectflags = CLEAN_SESSION;
		if (this.username != null)
			connectflags |= 0x80;
		if (this.password != null)
			connectflags |= 0x40;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeString(PROTOCOL_NAME, out);
		out.write(PROTOCOL_LEVEL);
		out.write(connectflags);
		out.write(this.keepalive >> 8);
		out.write(this.keepalive & 0xFF);
		return out.toByteArray();
	}

	@Override
	protected byte[] getPayload() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeString(this.clientid, out);
		if (this.username != null)
			writeString(this.username, out);
		if (this.password != null)
			writeString(this.password, out);
		return out.toByteArray();
	}

	@Override
	public String toString() {
		return "connect";
	}
}
