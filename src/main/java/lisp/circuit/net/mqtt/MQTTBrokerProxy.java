/*
 * Client-side access to one broker URI for publishing, subscribing and polling. It uses a Session
 * shared through a static map keyed only by URI, so all proxies for a URI use one connection. Each
 * operation starts with getOrCreateSession, which reuses the cached session if it answers a ping
 * and otherwise connects anew. publishMessage and subscribeTopics take a packet id from the
 * session and free it when they finish.
 */
package lisp.circuit.net.mqtt;

import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public final class MQTTBrokerProxy {

	/**
	 * Keepalive sent in every CONNECT.
	 */
	private final static int KEEPALIVE = 300;

	/**
	 * Shared by all instances; ConcurrentHashMap allows the concurrent get, putIfAbsent and remove
	 * used below.
	 */
	private final static ConcurrentHashMap<URI, Session> sessionsbyuri = new ConcurrentHashMap<>();

	private final URI uri;
	private final String clientid;
	private final String username;
	private final String password;

	public MQTTBrokerProxy(final URI uri, final String clientid,
			final String username, final String password) {
		this.uri = uri;
		this.clientid = clientid;
		this.username = username;
		this.password = password;
	}

	private Session getOrCreateSession() throws IOException {
		// A cached session is kept only if it answers a ping. On failure it is closed and removed
		// with remove(uri, session), which leaves alone any session another thread has put in the
		// meantime.
		Session existingsession = sessionsbyuri.get(this.uri);
		if (existingsession != null) {
			try {
				existingsession.send(new PingRequestPacket());
				if (existingsession.receivePingResponse() == null)
					throw new IOException();
				return existingsession;
			} catch (final IOException e) {
				existingsession.close();
				sessionsbyuri.remove(this.uri, existingsession);
			}
		}
		final Session newsession = new Session(this.uri);
		newsession.send(new ConnectPacket(this.username, this.password,
				KEEPALIVE, this.clientid));
		final ConnectAcknowledgementPacket packet = newsession
				.receiveConnectAcknowledgement();
		if (packet == null)
			throw new IOException("no connect acknowledgement");
		final int returncode = packet.getReturnCode();
		// Each known refusal code gets its own message; unknown codes report the number.
		switch (returncode) {
		case ConnectAcknowledgementPacket.CONNECTION_ACCEPTED:
			break;
		case ConnectAcknowledgementPacket.UNACCEPTABLE_PROTOCOL_VERSION:
			throw new IOException("unacceptable protocol version");
		case ConnectAcknowledgementPacket.IDENTIFIER_REJECTED:
			throw new IOException("identifier rejected");
		case ConnectAcknowledgementPacket.SERVER_UNAVAILABLE:
			throw new IOException("server unavailable");
		case ConnectAcknowledgementPacket.BAD_USER_NAME_OR_PASSWORD:
			throw new IOException("bad user name or password");
		case ConnectAcknowledgementPacket.NOT_AUTHORIZED:
			throw new IOException("not authorized");
		default:
			throw new IOException("return code " + returncode);
		}
		// If another thread registered a session for this URI first, the new one is disconnected
		// and closed and the registered one is returned, so the map holds one session per URI.
		existingsession = sessionsbyuri.putIfAbsent(this.uri, newsession);
		if (existingsession == null)
			return newsession;
		try {
			newsession.send(new DisconnectPacket());
			newsession.close();
		} catch (final IOException e) {
			// ignore
		}
		return existingsession;
	}

	public void publishMessage(final int qos, final boolean retain,
			final String topicname, final byte[] payload) throws IOException {
		// Only QoS 0 and 1 are handled; QoS 0 sends once with no packet id and no wait.
		switch (qos) {
		case 0: {
			final Session session = getOrCreateSession();
			session.send(new PublishPacket(false, retain, topicname, null,
					payload));
			break;
		}
		case 1: {
			final Session session = getOrCreateSession();
			final Integer packetid = session.createPacketId();
			session.send(new PublishPacket(false, retain, topicname, packetid,
					payload));
			PublishAcknowledgementPacket acknowledgement = null;
			// Each failed wait for the matching PUBACK resends with the duplicate flag, up to 30
			// waits; if the third wait succeeds, two duplicates were sent.
			for (int i = 0; i < 30
					&& (acknowledgement = session.receivePublishAcknowledgement(packetid)) == null; ++i) {
				session.send(new PublishPacket(true, retain, topicname,
						packetid, payload));
			}
			// The id is freed whether or not an acknowledgement came.
			session.freePacketId(packetid);
			if (acknowledgement == null)
				throw new IOException("no publish acknowledgement");
			break;
		}
		default: {
			throw new IllegalArgumentException(String.format(
					"qos %s not supported", qos));
		}
		}
	}

	public void subscribeTopics(final Collection<String> topicfilters)
			throws IOException {
		final Session session = getOrCreateSession();
		final Integer packetid = session.createPacketId();
		try {
			session.send(new SubscribePacket(topicfilters, packetid));
			final SubscribeAcknowledgementPacket packet = session
					.receiveSubscribeAcknowledgement(packetid);
			if (packet == null) {
				throw new IOException("no subscribe acknowledgement");
			}
			final byte[] payload = packet.getPayload();
			int index = 0;
			// The SUBACK payload has one code per filter in request order, and 0x80 marks that
			// filter as refused.
			for (final String topicfilter : topicfilters) {
				if (payload[index++] == (byte) 0x80) {
					throw new IllegalStateException("subscription failure for topic filter " + topicfilter);
				}
			}
		} finally {
			session.freePacketId(packetid);
		}
	}

	public byte[] pollMessage(final String topicfilter, final long timeout)
			throws IOException {
		final Session session = getOrCreateSession();
		final PublishPacket packet = session.receivePublish(topicfilter,
				Math.min(timeout, 300000));
		if (packet == null)
			return null; // timed out
		final Integer packetid = packet.getPacketId();
		if (packetid != null) {
			session.send(new PublishAcknowledgementPacket(packetid));
		}
		return packet.getPayload();
	}

	public void close() throws IOException {
		// Disconnects and closes the session that other proxies for this URI share; the map entry
		// is left in place.
		final Session session = sessionsbyuri.get(this.uri);
		if (session == null)
			return;
		try {
			session.send(new DisconnectPacket());
		} finally {
			session.close();
		}
	}
}
