/*
 * PUBLISH packet: the fixed-header flags carry duplicate, QoS and retain, the variable header is
 * the topic name plus the packet id when present, and the payload is the raw message bytes. A null
 * packet id means QoS 0 and a non-null one QoS 1.
 */
package lisp.circuit.net.mqtt;

import java.io.ByteArrayOutputStream;

final class PublishPacket extends AbstractPacket {

	final static int DUPLICATE = 0x8;
	private final static int QOS_1 = 0x2;
	final static int RETAIN = 0x1;

	private final String topicname;
	private final Integer packetid;
	private final byte[] payload;

	PublishPacket(final boolean duplicate, final boolean retain,
			final String topicname, final Integer packetid,
			final byte[] payload) {
		// Duplicate and retain with an id give 0x8 + 0x2 + 0x1 = 0xB.
		super(PUBLISH, (duplicate ? DUPLICATE : 0)
				+ ((packetid != null) ? QOS_1 : 0)
				+ (retain ? RETAIN : 0));
		this.topicname = topicname;
		this.packetid = packetid;
		this.payload = payload;
	}

	public String getTopicName() {
		return this.topicname;
	}

	public Integer getPacketId() {
		return this.packetid;
	}

	@Override
	protected byte[] getHeader() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeString(this.topicname, out);
		if (this.packetid != null) {
			writeShort(this.packetid, out);
		}
		return out.toByteArray();
	}

	@Override
	protected byte[] getPayload() {
		return this.payload;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("publish ");
		builder.append(this.packetid);
		builder.append(' ');
		builder.append(this.topicname);
		builder.append(' ');
		// The payload is shown as UTF-8 text; a null payload or a decoding failure leaves it out.
		try {
			builder.append(new String(this.payload, "UTF-8"));
		} catch (final Exception e) {
			// ignore
		}
		return builder.toString();
	}
}
