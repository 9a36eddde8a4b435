/*
 * Base for MQTT control packets, holding the type and flag nibble of the fixed header. writeTo
 * asks the subclass for its variable header and payload, then writes the first byte, the encoded
 * remaining length and the two byte arrays. readFrom does the reverse for the packet types a
 * client receives and builds the matching subclass. For other types, or packets over MAX_LENGTH,
 * it skips the bytes and returns null. The static helpers read and write big-endian two-byte
 * numbers and length-prefixed UTF-8 strings for the subclasses.
 */
package lisp.circuit.net.mqtt;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class AbstractPacket {

	/**
	 * After each length byte the multiplier goes 128, 16384, 2097152; a fourth byte pushes it to
	 * 268435456, which exceeds this, so at most three length bytes are accepted.
	 */
	private final static int MAX_MULTIPLIER = 2097152;

	/**
	 * Largest remaining length that readFrom decodes; longer packets are skipped and readFrom
	 * returns null.
	 */
	private final static int MAX_LENGTH = 262144;

	/**
	 * Type codes for the high nibble of the first byte.
	 */
	final static byte CONNECT = 1;

	final static byte CONNACK = 2;

	final static byte PUBLISH = 3;

	final static byte PUBACK = 4;

	final static byte SUBSCRIBE = 8;

	final static byte SUBACK = 9;

	final static byte PING_REQUEST = 12;

	final static byte PING_RESPONSE = 13;

	final static byte DISCONNECT = 14;

	private final int type;
	private final int flags;

	protected AbstractPacket(final int type, final int flags) {
		this.type = type;
		this.flags = flags;
	}

	protected abstract byte[] getHeader();

	protected abstract byte[] getPayload();

	public final void writeTo(final OutputStream out) throws IOException {
		final byte[] header = getHeader();
		final byte[] payload = getPayload();
		int length = 0;
		if (header != null)
			length += header.length;
		if (payload != null)
			length += payload.length;
		// Type in the high nibble and flags masked to the low one, so PUBLISH with flags 0x2 gives
		// 0x32.
		out.write((this.type << 4) | (this.flags & 0xF));
		// Seven bits per byte, lowest group first, with the top bit set while more follow; 200
		// gives 0xC8 0x01, and 0 gives a single 0 byte.
		for (;;) {
			final int digit = length & 0x7F;
			length >>= 7;
			if (length > 0) {
				out.write(digit | 0x80);
			} else {
				out.write(digit);
				break;
			}
		}
		if (header != null)
			out.write(header);
		if (payload != null)
			out.write(payload);
		out.flush();
	}

	public static AbstractPacket readFrom(final InputStream in)
			throws IOException {
		int i = readByte(in);
		final int flags = i & 0xF;
		final int type = i >> 4;
		int length = 0;
		int multiplier = 1;
		do {
			i = readByte(in);
			// Bytes 0xC8 0x01 decode as 72 + 1 * 128 = 200.
			length += (i & 0x7F) * multiplier;
			multiplier <<= 7;
			if (multiplier > MAX_MULTIPLIER)
				throw new IOException("malformed remaining length");
		} while ((i & 0x80) != 0);
		if (length <= MAX_LENGTH) {
			switch (type) {
			case PUBLISH: {
				final int topiclength = readShort(in);
				final String topicname = readString(topiclength, in);
				Integer packetid = null;
				// Flag bits 1 and 2 hold the QoS; any nonzero QoS means a two-byte packet id
				// follows the topic.
				if ((flags & 0x6) > 0) {
					packetid = readShort(in);
				}
				// The payload is whatever remains after the topic's two-byte prefix, its bytes and
				// any packet id; length 20 with a 5-byte topic and an id leaves 20 - 5 - 2 - 2 =
				// 11.
				int payloadlength = length - topiclength - 2;
				if (packetid != null)
					payloadlength -= 2;
				final byte[] payload = readBytes(payloadlength, in);
				return new PublishPacket((flags & PublishPacket.DUPLICATE) > 0,
						(flags & PublishPacket.RETAIN) > 0,
						topicname, packetid, payload);
			}
			case PUBACK: {
				if (flags != 0)
					throw new IOException("publish acknowledgement had flags "
							+ flags);
				if (length != 2)
					throw new IOException(
							"publish acknowledgement had length " + length);
				final int packetid = readShort(in);
				return new PublishAcknowledgementPacket(packetid);
			}
			case SUBACK: {
				if (flags != 0)
					throw new IOException("subscribe acknowledgement had flags "
							+ flags);
				final int packetid = readShort(in);
				// Everything after the packet id is return codes, one byte per requested topic
				// filter.
				final int payloadlength = length - 2;
				final byte[] payload = readBytes(payloadlength, in);
				return new SubscribeAcknowledgementPacket(packetid, payload);
			}
			case PING_RESPONSE: {
				if (flags != 0)
					throw new IOException("ping response had flags " + flags);
				if (length != 0)
					throw new IOException("ping response had length " + length);
				return new PingResponsePacket();
			}
			case CONNACK: {
				if (flags != 0)
					throw new IOException(
							"connection acknowledgement had flags " + flags);
				if (length != 2)
					throw new IOException(
							"connection acknowledgement had length " + length);
				// Bit 0 of the first byte is the session-present flag; the second byte is the
				// return code.
				i = readByte(in);
				final boolean sessionpresent =
						(i & ConnectAcknowledgementPacket.SESSION_PRESENT) > 0;
				final int returncode = in.read();
				return new ConnectAcknowledgementPacket(sessionpresent,
						returncode);
			}
			}
		}
		// Consuming the rest of the packet keeps the stream aligned on the next fixed header.
		skipBytes(length, in);
		return null;
	}

	/**
	 * Writes a two-byte big-endian byte count, then the UTF-8 bytes; the count must be below 65536
	 * to fit.
	 */
	static void writeString(final String string, final ByteArrayOutputStream out) {
		try {
			final byte[] bytes = string.getBytes("UTF-8");
			final int length = bytes.length;
			if (length >= 65536)
				throw new IllegalArgumentException("string too long");
			writeShort(length, out);
			out.write(bytes);
		} catch (final IOException e) {
			assert false; // cannot happen
		}
	}

	static void writeShort(final int i, final ByteArrayOutputStream out) {
		// Only the low eight bits of each write reach the stream, so 300 gives 0x01 0x2C.
		out.write(i >> 8);
		out.write(i & 0xFF);
	}

	private static String readString(final int length, final InputStream in)
			throws IOException {
		final byte[] bytes = readBytes(length, in);
		return new String(bytes, "UTF-8");
	}

	private static byte[] readBytes(int length, final InputStream in)
			throws IOException {
		final byte[] b = new byte[length];
		int i = 0;
		// Loops because read may return fewer bytes than asked; the stream ending early throws
		// EOFException.
		while (length > 0) {
			final int j = in.read(b, i, length);
			if (j < 0)
				throw new EOFException();
			length -= j;
			i += j;
		}
		return b;
	}

	private static void skipBytes(int length, final InputStream in)
			throws IOException {
		final byte[] b = new byte[1024];
		// Discards in chunks of at most 1024 bytes, with the same EOF rule as readBytes.
		while (length > 0) {
			final int j = in.read(b, 0, Math.min(b.length, length));
			if (j < 0)
				throw new EOFException();
			length -= j;
		}
	}

	private static int readShort(final InputStream in) throws IOException {
		final int msb = readByte(in);
		final int lsb = readByte(in);
		// 0x01 0x2C gives 256 + 44 = 300.
		return (msb << 8) + lsb;
	}

	private static int readByte(final InputStream in) throws IOException {
		final int r = in.read();
		if (r < 0)
			throw new EOFException();
		return r;
	}
}
