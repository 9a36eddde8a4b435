/*
 * Turns values into a tagged binary form on data streams and back, for the remote protocol.
 * writeExpression and readExpression recurse through lists behind a length prefix. Environments
 * travel as a count followed by symbol and value pairs, and places and symbols have static
 * helpers. Each marshaller counts the values it handles in currentid and resolves combinators by
 * name against its own collection, so both ends need combinators with matching names.
 */
package lisp.remote.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import lisp.Chars;
import lisp.Combinator;
import lisp.List;
import lisp.Place;
import lisp.Rational;
import lisp.Sexpression;
import lisp.Symbol;
import lisp.environment.Environment;

/**
 * Writes and reads values as a tag byte followed by their data. Combinators travel by name and are
 * looked up in the combinators of this marshaller when read.
 */
public final class Marshaller {
	/**
	 * Each tag is written as one byte and must be the same on both ends, or data written with one
	 * value cannot be read.
	 */
	private final static int NIL = 0;
	private final static int SYMBOL = 1;
	private final static int NUMBER = 2;
	private final static int STRING = 3;
	private final static int LIST = 4;
	private final static int COMBINATOR = 5;

	private final Collection<Combinator> combinators;
	/**
	 * Counts every expression read or written, nested elements included, so a list of two atoms
	 * adds three.
	 */
	private int currentid;

	/** constructor */
	public Marshaller(Collection<Combinator> combinators) {
		this.combinators = combinators;
	}

	public static Place readPlace(DataInputStream in) throws IOException {
		String host = in.readUTF();
		int port = in.readInt();
		return new Place(host, port);
	}

	public static void writePlace(Place place, DataOutputStream out) throws IOException {
		out.writeUTF(place.getHost());
		out.writeInt(place.getPort());
	}

	public static Symbol readSymbol(DataInputStream in) throws IOException {
		// A leading boolean marks whether a name follows, so a null symbol takes a single byte.
		return in.readBoolean() ? Symbol.createSymbol(in.readUTF()) : null;
	}

	public static void writeSymbol(Symbol symbol, DataOutputStream out) throws IOException {
		out.writeBoolean(symbol != null);
		if (symbol != null) {
			out.writeUTF(symbol.getName());
		}
	}

	/** returns the number of values read or written so far */
	public int getCurrentId() {
		return currentid;
	}

	/** reads the bindings of a frame whose parent is a root environment of the combinators */
	public Environment readEnvironment(DataInputStream in) throws IOException {
		Environment root = Environment.createRootEnvironment(combinators);
		// Each call builds its own root from the combinators, so two reads never share a frame,
		// and a count of zero gives an empty frame.
		Environment environment = new Environment(root, null, null);
		for (int count = in.readInt(); count > 0; --count) {
			Symbol symbol = readSymbol(in);
			environment.define(symbol, readExpression(in));
		}

		return environment;
	}

	/** writes the bindings of the given frame, not those of its parents */
	public void writeEnvironment(Environment environment, DataOutputStream out) throws IOException {
		Map<Symbol, Sexpression> bindings = environment.getBindings();
		out.writeInt(bindings.size());
		for (Map.Entry<Symbol, Sexpression> entry : bindings.entrySet()) {
			writeSymbol(entry.getKey(), out);
			writeExpression(entry.getValue(), out);
		}
	}

	public Sexpression readExpression(DataInputStream in) throws IOException {
		++currentid;
		// readByte is signed, so a byte above 127 gives a negative tag and ends in the unknown tag
		// error.
		int tag = in.readByte();
		switch (tag) {
		case NIL:
			return null;
		case SYMBOL:
			return Symbol.createSymbol(in.readUTF());
		case NUMBER:
			// Numbers arrive as the numerator/denominator text that writeExpression produces, for
			// example 3/4.
			return new Rational(in.readUTF());
		case STRING:
			return new Chars(in.readUTF());
		case LIST:
			Sexpression[] elements = new Sexpression[in.readInt()];
			for (int i = 0; i < elements.length; ++i) {
				elements[i] = readExpression(in);
			}
			return List.list(elements);
		case COMBINATOR:
			String name = in.readUTF();
			for (Combinator combinator : combinators) {
				// Matching uses toString, the same text writeExpression sends, and the first match
				// wins.
				if (combinator.toString().equals(name)) {
					return combinator;
				}
			}
			throw new IOException("unknown combinator "+name);
		default:
			throw new IOException("unknown tag "+tag);
		}
	}

	public void writeExpression(Sexpression expression, DataOutputStream out) throws IOException {
		++currentid;
		if (expression == null) {
			out.writeByte(NIL);
		} else if (expression instanceof Symbol) {
			Symbol symbol = (Symbol) expression;
			out.writeByte(SYMBOL);
			out.writeUTF(symbol.getName());
		} else if (expression instanceof Rational) {
			Rational rational = (Rational) expression;
			out.writeByte(NUMBER);
			out.writeUTF(rational.getNumerator()+"/"+rational.getDenominator());
		} else if (expression instanceof Chars) {
			Chars chars = (Chars) expression;
			out.writeByte(STRING);
			out.writeUTF(chars.getString());
		} else if (expression instanceof List) {
			List list = (List) expression;
			out.writeByte(LIST);
			// The length goes before the elements so that readExpression can size its array up
			// front.
			out.writeInt(List.length(list));
			for (; list != null; list = list.rest()) {
				writeExpression(list.first(), out);
			}
		} else if (expression instanceof Combinator) {
			out.writeByte(COMBINATOR);
			out.writeUTF(expression.toString());
		} else {
			// Values of any type not handled above fail here, with their type named in the
			// message.
			throw new IOException("cannot marshal a "+expression.getType());
		}
	}
}
