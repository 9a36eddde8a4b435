/*
 * Serializes Sexpression trees into JSON text, collecting output in one StringBuilder across calls
 * until toString or toBytes reads it. The public append picks a branch by runtime type, and the
 * List and RubyStyleObject overloads call back into it for each member, so nesting in the output
 * follows nesting in the input.
 */
package lisp.circuit.net.json;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import lisp.Chars;
import lisp.List;
import lisp.Rational;
import lisp.RubyStyleObject;
import lisp.Sexpression;
import lisp.Symbol;

public final class JSONFormatter {

	private final StringBuilder builder = new StringBuilder();

	public void append(Sexpression value) {
		if (value == null) {
			this.builder.append("null");
		} else if (value instanceof Rational || value instanceof Chars) {
			this.builder.append(value);
		} else if (value instanceof Symbol) {
			// Symbols are written as their toString text between double quotes.
			this.builder.append('\"');
			this.builder.append(value);
			this.builder.append('\"');
		} else if (value instanceof List) {
			append((List) value);
		} else if (value instanceof RubyStyleObject) {
			append((RubyStyleObject) value);
		} else {
			throw new IllegalArgumentException("cannot serialize " + value);
		}
	}

	private void append(List value) {
		this.builder.append('[');
		boolean first = true;
		// Walks the cons chain through rest() until it reaches null, putting ", " between members,
		// so a three-member list gives "[a, b, c]"; a null member comes out as null through the
		// public append.
		for ( ; value != null; value = value.rest()) {
			if (first) {
				first = false;
			} else {
				this.builder.append(", ");
			}
			Sexpression thismember = value.first();
			append(thismember);
		}
		this.builder.append(']');
	}

	private void append(RubyStyleObject value) {
		this.builder.append('{');
		// Pairs follow keyIterator order and are written as "name":value, so keys a and b give
		// {"a":1, "b":2}.
		Iterator<Symbol> keys = value.keyIterator();
		boolean first = true;
		while (keys.hasNext()) {
			if (first) {
				first = false;
			} else {
				this.builder.append(", ");
			}
			Symbol thiskey = keys.next();
			this.builder.append('\"');
			this.builder.append(thiskey.getName());
			this.builder.append("\":");
			Sexpression thisvalue = value.get(thiskey);
			append(thisvalue);
		}
		this.builder.append('}');
	}

	@Override
	public String toString() {
		return this.builder.toString();
	}

	public byte[] toBytes() {
		// The bytes are the UTF-8 encoding of everything appended so far.
		return toString().getBytes(StandardCharsets.UTF_8);
	}
}
