/*
 * Runs MQTTBrokerProxy against a live broker and against a fake one. The tests cover qos 0 and 1
 * over plain and TLS connections, the refusal of qos 2, the failure when a qos 1 publish is never
 * acknowledged, poll filters with + and # wildcards, a session shared by proxies built from the
 * same URI, and a fresh session after close. A last test checks JSONFormatter output.
 */
package lisp.circuit.net.mqtt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeout;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import lisp.Chars;
import lisp.HashTable;
import lisp.Rational;
import lisp.RubyStyleObject;
import lisp.Symbol;
import lisp.circuit.net.json.JSONFormatter;

/** Needs the broker of .ci/broker.sh, whose ports come in MQTT_PORT and MQTTS_PORT. */
class MQTTBrokerProxyTest {

	private static MQTTBrokerProxy proxy(final String scheme, final String host) {
		// Any scheme other than mqtt takes MQTTS_PORT, and the last three constructor arguments
		// stay null.
		final String port = System.getenv(scheme.equals("mqtt") ? "MQTT_PORT" : "MQTTS_PORT");
		return new MQTTBrokerProxy(URI.create(scheme + "://" + host + ":" + port), null, null, null);
	}

	/** A subscriber on another URI of the same broker gets what the publisher sends with qos 0 and 1. */
	private static void publishAndReceive(final String scheme) throws Exception {
		final MQTTBrokerProxy publisher = proxy(scheme, "127.0.0.1");
		final MQTTBrokerProxy subscriber = proxy(scheme, "localhost");
		// nanoTime makes the topic unique, so no other run's messages match it.
		final String topic = scheme + "/" + System.nanoTime();
		subscriber.subscribeTopics(Collections.singleton(topic));
		for (int qos = 0; qos < 2; ++qos) {
			final byte[] payload = ("qos " + qos).getBytes();
			final int q = qos;
			// assertTimeout lets the publish finish and fails only afterwards if it took over 3 s.
			assertTimeout(Duration.ofSeconds(3), () -> publisher.publishMessage(q, false, topic, payload));
			assertArrayEquals(payload, subscriber.pollMessage(topic, 5000));
		}
	}

	@Test
	void publishesPlain() throws Exception {
		publishAndReceive("mqtt");
		assertEquals("qos 2 not supported", assertThrows(IllegalArgumentException.class,
				() -> proxy("mqtt", "127.0.0.1").publishMessage(2, false, "t", new byte[0])).getMessage());
		// a broker that accepts the connection but never acknowledges a qos 1 publish
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					// The proxy gets past connecting on these bytes; after that, everything it
					// writes is read and dropped until the stream ends, so the socket stays open
					// but the qos 1 publish gets no answer.
					socket.getOutputStream().write(new byte[] { 0x20, 2, 0, 0 });
					socket.getInputStream().transferTo(OutputStream.nullOutputStream());
				} catch (final IOException e) {
				}
			}).start();
			final MQTTBrokerProxy proxy = new MQTTBrokerProxy(URI.create("mqtt://127.0.0.1:" + server.getLocalPort()), null, null, null);
			assertEquals("no publish acknowledgement",
					assertThrows(IOException.class, () -> proxy.publishMessage(1, false, "t", new byte[0])).getMessage());
			proxy.close();
		}
	}

	@Test
	void publishesOverSelfSignedTLS() throws Exception {
		publishAndReceive("mqtts");
	}

	@Test
	void pollsWithWildcardsSharesAndCloses() throws Exception {
		final MQTTBrokerProxy publisher = proxy("mqtt", "127.0.0.1");
		final MQTTBrokerProxy subscriber = proxy("mqtt", "localhost");
		final String base = "w" + System.nanoTime();
		subscriber.subscribeTopics(Collections.singleton(base + "/#"));
		publisher.publishMessage(0, false, base + "/a/x", "1".getBytes());
		publisher.publishMessage(1, false, base + "/b", "2".getBytes());
		// Nothing published matches base/+/y, so the poll waits its 300 ms and gives null.
		assertNull(subscriber.pollMessage(base + "/+/y", 300));
		// In MQTT, base/b/# also matches base/b itself. 2 comes back although 1 arrived first, so
		// polling selects by filter, not by age.
		assertArrayEquals("2".getBytes(), subscriber.pollMessage(base + "/b/#", 5000));
		assertArrayEquals("1".getBytes(), subscriber.pollMessage(base + "/+/x", 5000));
		publisher.publishMessage(1, false, base + "/c", "3".getBytes());
		// a proxy that did not subscribe gets it through the session it shares by URI
		assertArrayEquals("3".getBytes(), proxy("mqtt", "localhost").pollMessage("+/c", 5000));
		subscriber.close();
		publisher.publishMessage(1, false, base + "/d", "4".getBytes());
		assertNull(subscriber.pollMessage("#", 300)); // a new clean session, not subscribed
	}

	@Test
	void formatsJSON() throws Exception {
		final RubyStyleObject object = new RubyStyleObject(null);
		object.put(Symbol.createSymbol("k"), new Rational(2));
		final JSONFormatter formatter = new JSONFormatter();
		formatter.append(lisp.List.list(new Rational(1), new Chars("s"), Symbol.createSymbol("y"), object));
		// The symbol comes out as a JSON string and Rational 2 as 2. List items are separated by a
		// comma and space, while the object has no space after its colon.
		assertEquals("[1, \"s\", \"y\", {\"k\":2}]", new String(formatter.toBytes()));
		assertThrows(IllegalArgumentException.class, () -> new JSONFormatter().append(new HashTable()));
	}
}
