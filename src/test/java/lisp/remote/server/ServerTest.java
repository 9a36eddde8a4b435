/*
 * Starts two Servers on free loopback UDP ports before each test and stops both after it. call has
 * server a send an expression with an environment to b's place and returns b's answer. The tests
 * check results, errors raised as CannotEvalException, bindings sent along, each server learning
 * the other's place, stray datagrams being ignored, and unmarshallable results answered as
 * failures.
 */
package lisp.remote.server;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import lisp.CannotEvalException;
import lisp.Chars;
import lisp.Place;
import lisp.Rational;
import lisp.Sexpression;
import lisp.Symbol;
import lisp.combinator.CombinatorFactory;
import lisp.environment.Environment;
import lisp.parser.Parser;

class ServerTest {
	private Place pa, pb;
	private Server a, b;

	@BeforeEach
	void start() throws Exception {
		pa = new Place("127.0.0.1", freePort());
		pb = new Place("127.0.0.1", freePort());
		a = new Server(pa, CombinatorFactory.create());
		b = new Server(pb, CombinatorFactory.create());
	}

	@AfterEach
	void stop() throws Exception {
		a.stop();
		b.stop();
	}

	private static int freePort() throws Exception {
		// Binding port 0 lets the system pick a free port, which is read and released for the
		// Server to take.
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	private Sexpression call(Environment environment, String code) throws Exception {
		return a.call(pb, environment, new Parser(code, 0).getSexpression());
	}

	@Test
	void answersCalls() throws Exception {
		assertEquals(new Chars("x"), call(new Environment(), "(string-trim \"  x \")"));
		assertEquals(new Rational(3), call(new Environment(), "(numerator 6/4)"));
		CannotEvalException e = assertThrows(CannotEvalException.class,
			() -> call(new Environment(), "(numerator 'a)"));
		assertTrue(e.getMessage().contains("a is not a number in numerator"), e.getMessage());
	}

	@Test
	void sendsBindings() throws Exception {
		Environment environment = new Environment();
		environment.define(Symbol.createSymbol("v"), new Parser("(1 \"a\" (b) nil)", 0).getSexpression());
		// v is bound only in the caller's environment, so b can print it only if the binding
		// travels with the call, and its text must match the original list.
		assertEquals(new Chars("(1 \"a\" (b) nil)"), call(environment, "(write-to-string v)"));
	}

	@Test
	void listsPlaces() throws Exception {
		call(new Environment(), "(numerator 1)");
		// Places are learned in the background, so this polls up to 100 times at 10 ms intervals,
		// about one second.
		for (int i = 0; i < 100 && (a.getPlaces().isEmpty() || b.getPlaces().isEmpty()); i++) {
			Thread.sleep(10);
		}
		assertEquals(List.of(pa), b.getPlaces());
		assertEquals(List.of(pb), a.getPlaces());
	}

	@Test
	void ignoresOtherDatagrams() throws Exception {
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			byte[] bytes = { 0, 0, 0, 99, 1, 2 };
			socket.send(new DatagramPacket(bytes, bytes.length, pb.getSocketAddress()));
		}
		// A normal answer after the stray datagram shows that b kept serving.
		assertEquals(new Rational(2), call(new Environment(), "(numerator 2)"));
	}

	@Test
	void answersWhatCannotBeMarshalledAsFailed() {
		CannotEvalException e = assertThrows(CannotEvalException.class,
			() -> call(new Environment(), "(make-hash-table)"));
		assertTrue(e.getMessage().contains("cannot marshal a hash-table"), e.getMessage());
	}
}
