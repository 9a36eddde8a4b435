/*
 * PUBACK whose only content is a two-byte big-endian packet id; it is sent in reply to a QoS 1
 * message and decoded when waiting on one's own publish.
 */
package lisp.circuit.net.mqtt;

final class PublishAcknowledgementPacket extends AbstractPacket {

	private final int packetid;

	PublishAcknowledgementPacket(final int packetid) {
		super(PUBACK, 0);
		this.packetid = packetid;
	}

	public int getPacketId() {
		return this.packetid;
	}

	@Override
	protected byte[] getHeader() {
		final byte[] header = new byte[2];
		// Id 300 gives the bytes 0x01 0x2C.
		header[0] = (byte) ((this.packetid >> 8) & 0xFF);
		header[1] = (byte) (this.packetid & 0xFF);
		return header;
	}

	@Override
	protected byte[] getPayload() {
		return null;
	}

	@Override
	public String toString() {
		return "publish acknowledgement";
	}
}
