/*
 * DISCONNECT has no variable header or payload, so it is written as just 0xE0 0x00.
 */
package lisp.circuit.net.mqtt;

final class DisconnectPacket extends AbstractPacket {

	DisconnectPacket() {
		super(DISCONNECT, 0);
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
		return "disconnect";
	}
}
