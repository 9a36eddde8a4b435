/*
 * PINGREQ with no variable header or payload; MQTTBrokerProxy sends it to test whether a cached
 * session still answers.
 */
package lisp.circuit.net.mqtt;

final class PingRequestPacket extends AbstractPacket {

	PingRequestPacket() {
		super(PING_REQUEST, 0);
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
		return "ping request";
	}
}
