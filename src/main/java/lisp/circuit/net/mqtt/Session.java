/*
 * Connects to an MQTT broker and lets callers send packets and wait for replies. The constructor
 * opens a plain or TLS socket from the URI and starts a reader thread. That thread parses packets
 * and files each one in a list kept for its class. The receive methods block on this session's
 * monitor until a matching packet arrives, the timeout passes or the connection ends. Sending goes
 * straight to the buffered output stream, separately from that monitor.
 */
package lisp.circuit.net.mqtt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

final class Session {

	/**
	 * Capacity given to each per-class packet list.
	 */
	private final static int CAPACITY = 100;

	/**
	 * Milliseconds the acknowledgement receivers wait before they give up and return null.
	 */
	private final static long ACKNOWLEDGEMENT_TIMEOUT = 5000;

	/**
	 * Packets read but not yet received, keyed by runtime class; both the reader and receive touch
	 * it only while holding this session's monitor.
	 */
	private final HashMap<Class<?>, BoundedList<AbstractPacket>> packets = new HashMap<>();

	private final PacketIdFactory packetidfactory = new PacketIdFactory();

	private final Socket socket;
	private final OutputStream out;
	/**
	 * Set by the reader thread when the connection ends, so waiting receivers throw instead of
	 * sleeping out their timeout.
	 */
	private boolean closed;

	Session(final URI uri) throws IOException {
		final String scheme = uri.getScheme();
		final String host = uri.getHost();
		final int port = uri.getPort();
		if (host == null)
			throw new IOException("no host in " + uri);
		if ("mqtt".equals(scheme)) {
			this.socket = new Socket(host, (port < 0) ? 1883 : port);
		} else if ("mqtts".equals(scheme)) {
			try {
				final SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { new SelfSignedTrustManager() }, null);
				this.socket = context.getSocketFactory().createSocket(host, (port < 0) ? 8883 : port);
			} catch (final GeneralSecurityException e) {
				throw new IOException(e);
			}
			// The handshake runs now so a TLS failure is thrown from the constructor; the socket
			// is closed first so it does not stay open.
			try {
				((SSLSocket) this.socket).startHandshake();
			} catch (final IOException e) {
				this.socket.close();
				throw e;
			}
		} else {
			throw new IOException("unsupported scheme in " + uri);
		}
		this.out = new BufferedOutputStream(this.socket.getOutputStream());
		final InputStream in = new BufferedInputStream(this.socket.getInputStream());
		// The reader is a daemon thread, so it does not keep the JVM running.
		final Thread reader = new Thread(() -> read(in), "mqtt " + uri);
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Runs until reading throws, which includes the socket being closed, then marks the session
	 * closed, wakes every waiter and closes the socket.
	 */
	private void read(final InputStream in) {
		try {
			for (;;) {
				final AbstractPacket packet = AbstractPacket.readFrom(in);
				if (packet != null) {
					synchronized (this) {
						list(packet.getClass()).add(packet);
						// Wakes every waiting receive; each one rechecks only its own kind and
						// filter.
						notifyAll();
					}
				}
			}
		} catch (final Exception e) {
			// connection ended
		}
		synchronized (this) {
			this.closed = true;
			notifyAll();
		}
		try {
			close();
		} catch (final IOException e) {
			// ignore
		}
	}

	/**
	 * The HashMap is not synchronized, so callers must hold this session's monitor; both callers
	 * do.
	 */
	private BoundedList<AbstractPacket> list(final Class<?> kind) {
		return this.packets.computeIfAbsent(kind, k -> new BoundedList<>(CAPACITY));
	}

	/**
	 * Takes a queued match first and only then checks closed, so packets already read are still
	 * returned after the connection ends. With a timeout of 5000, a wake-up after 1200 ms waits
	 * about 3800 more; null means the time ran out.
	 */
	private synchronized <T extends AbstractPacket> T receive(final Class<T> kind,
			final Predicate<T> filter, final long timeout) throws IOException {
		final long end = System.currentTimeMillis() + timeout;
		for (;;) {
			final AbstractPacket packet = list(kind).removeIf(p -> filter.test(kind.cast(p)));
			if (packet != null)
				return kind.cast(packet);
			if (this.closed)
				throw new IOException("connection closed");
			final long rest = end - System.currentTimeMillis();
			if (rest <= 0)
				return null;
			try {
				// wait releases the monitor, which lets the reader thread add packets meanwhile.
				wait(rest);
			} catch (final InterruptedException e) {
				throw new InterruptedIOException();
			}
		}
	}

	/**
	 * MQTT topic filter matching: "a/+/c" matches "a/b/c" but not "a/b"; "a/#" matches "a" and
	 * "a/b/c"; names starting with $ match only filters starting with $.
	 */
	private static boolean matches(final String topicfilter, final String topicname) {
		if (topicname.startsWith("$") && !topicfilter.startsWith("$"))
			return false;
		// The limit -1 keeps empty levels, so "a/" has two levels, "a" and "".
		final String[] filterlevels = topicfilter.split("/", -1);
		final String[] namelevels = topicname.split("/", -1);
		for (int i = 0; i < filterlevels.length; ++i) {
			if (filterlevels[i].equals("#"))
				return true;
			if (i >= namelevels.length
					|| !(filterlevels[i].equals("+") || filterlevels[i].equals(namelevels[i])))
				return false;
		}
		// Every filter level matched, so the level counts must be equal: "a/b" does not match
		// "a/b/c".
		return filterlevels.length == namelevels.length;
	}

	public void send(final AbstractPacket packet) throws IOException {
		// Locking the stream keeps packets from concurrent senders from interleaving, and it does
		// not contend with receivers on the session monitor.
		synchronized (this.out) {
			packet.writeTo(this.out);
		}
	}

	public ConnectAcknowledgementPacket receiveConnectAcknowledgement() throws IOException {
		return receive(ConnectAcknowledgementPacket.class, p -> true, ACKNOWLEDGEMENT_TIMEOUT);
	}

	public PingResponsePacket receivePingResponse() throws IOException {
		return receive(PingResponsePacket.class, p -> true, ACKNOWLEDGEMENT_TIMEOUT);
	}

	public PublishAcknowledgementPacket receivePublishAcknowledgement(final Integer packetid)
			throws IOException {
		return receive(PublishAcknowledgementPacket.class,
				p -> p.getPacketId() == packetid.intValue(), ACKNOWLEDGEMENT_TIMEOUT);
	}

	public SubscribeAcknowledgementPacket receiveSubscribeAcknowledgement(final Integer packetid)
			throws IOException {
		return receive(SubscribeAcknowledgementPacket.class,
				p -> p.getPacketId() == packetid.intValue(), ACKNOWLEDGEMENT_TIMEOUT);
	}

	public PublishPacket receivePublish(final String topicfilter, final long timeout)
			throws IOException {
		return receive(PublishPacket.class, p -> matches(topicfilter, p.getTopicName()), timeout);
	}

	public Integer createPacketId() {
		return this.packetidfactory.create();
	}

	public void freePacketId(final Integer packetid) {
		this.packetidfactory.free(packetid);
	}

	/**
	 * Closing the socket makes the reader's blocking read throw, which ends the reader loop and
	 * sets closed.
	 */
	public void close() throws IOException {
		this.socket.close();
	}
}
