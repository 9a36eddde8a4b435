/*
 * SUBSCRIBE packet: the variable header is the packet id, and the payload gives each topic filter
 * as a length-prefixed string followed by a requested QoS byte of 1.
 */
package lisp.circuit.net.mqtt;

import java.io.ByteArrayOutputStream;
import java.util.Collection;

final class SubscribePacket extends AbstractPacket {

	private static final int QOS_1 = 0x1;

	private final Collection<String> topicfilters;
	private final Integer packetid;

	SubscribePacket(final Collection<String> topicfilters,
			final Integer packetid) {
		// MQTT requires the flag nibble 0x2 on SUBSCRIBE.
		super(SUBSCRIBE, 0x2);
		this.topicfilters = topicfilters;
		this.packetid = packetid;
	}

	@Override
	protected byte[] getHeader() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Unboxing means the packet id must be non-null when the packet is written.
		out.write((this.packetid.intValue() >> 8) & 0xFF);
		out.write((this.packetid.intValue() & 0xFF));
		return out.toByteArray();
	}

	@Override
	protected byte[] getPayload() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (final String topicfilter : this.topicfilters) {
			writeString(topicfilter, out);
			out.write(QOS_1);
		}
		return out.toByteArray();
	}

	@Override
	public String toString() {
		return "subscribe " + this.packetid;
	}
}
