/*
 * SUBACK as decoded by readFrom: a packet id plus a payload with one return-code byte per
 * requested topic filter, which subscribeTopics scans for 0x80.
 */
package lisp.circuit.net.mqtt;

final class SubscribeAcknowledgementPacket extends AbstractPacket {

	private final int packetid;
	private final byte[] payload;

	SubscribeAcknowledgementPacket(final int packetid, final byte[] payload) {
		super(SUBACK, 0);
		this.packetid = packetid;
		this.payload = payload;
	}

	public int getPacketId() {
		return this.packetid;
	}

	@Override
	protected byte[] getHeader() {
		// Big-endian id, laid out as in PUBACK.
		final byte[] header = new byte[2];
		header[0] = (byte) ((this.packetid >> 8) & 0xFF);
		header[1] = (byte) (this.packetid & 0xFF);
		return header;
	}

	@Override
	protected byte[] getPayload() {
		return this.payload;
	}

	@Override
	public String toString() {
		return "subscribe acknowledgement " + this.packetid;
	}
}
