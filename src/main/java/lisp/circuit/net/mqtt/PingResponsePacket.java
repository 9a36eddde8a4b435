/*
 * PINGRESP with no variable header or payload; readFrom builds one only when both flags and length
 * are zero.
 */
package lisp.circuit.net.mqtt;

final class PingResponsePacket extends AbstractPacket {

	PingResponsePacket() {
		super(PING_RESPONSE, 0);
	}

	@Override
	protected byte[] getHeader() {
		return null;
	}

	@Override
	protected byte[] getPayload() {
		return null;
	}

	@Override
	public String toString() {
		return "ping response";
	}
}
