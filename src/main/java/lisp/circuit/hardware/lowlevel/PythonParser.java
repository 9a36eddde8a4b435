/*
 * Recursive-descent parser for one Python-style literal. Tuples and lists become Object arrays,
 * dicts become maps with stringified keys, quoted text becomes a String, and numbers become
 * Integer, Long, BigInteger or Double. run parses one value starting at the first non-space
 * character and ignores any text after it; getMap then returns that value only if it is a map.
 * Every helper reads through current(), which throws IllegalStateException at the end of the
 * string, so truncated input fails instead of yielding a partial value.
 */
package lisp.circuit.hardware.lowlevel;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class PythonParser {
	private static final Object[] EMPTY_LIST = new Object[0];

	private final String string;
	
	private int position;
	private Object object;

	PythonParser(String string) {
		this.string = string;
	}

	void run() {
		skipSpace();
		object = parseAny();
	}

	private Object parseAny() {
		char c = current();
		switch (c) {
			// Parentheses and brackets both produce arrays, so a tuple and a list cannot be told
			// apart afterwards.
			case '(': return parseList(')');
			case '{': return parseDictionary();
			case '[': return parseList(']');
			case '-':
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9': return parseNumber();
			case '"': return parseString('"');
			case '\'': return parseString('\'');
			// Bare words such as True or None are not accepted and throw.
			default: throw new IllegalStateException(String.format("cannot parse %s", rest()));
		}
	}
	
	private String parseString(char delimiter) {
		final StringBuilder builder = new StringBuilder();
		boolean escape = false;
		next();
		// A backslash makes the next character literal, so \n yields the letter n; a missing
		// closing quote ends in the end-of-string exception.
		for ( ; ; ) {
			char c = current();
			next();
			if (escape) {
				builder.append(c);
				escape = false;
			} else if (c == '\\') {
				escape = true;
			} else if (c == delimiter) {
				return builder.toString();
			} else {
				builder.append(c);
			}
		}
	}

	private Object[] parseList(char delimiter) {
		next();
		skipSpace();
		char c = current();
		if (c == delimiter) {
			next();
			// The same shared empty array is returned for every empty list.
			return EMPTY_LIST;
		}
		final ArrayList<Object> list = new ArrayList<>();
		for ( ; ; ) {
			list.add(parseAny());
			skipSpace();
			c = current();
			if (c == delimiter) {
				next();
				return list.toArray();
			} else if (c != ',') {
				throw new IllegalStateException(String.format("expected , or %s in list %s", delimiter, rest()));
			} else {
				next();
			}
			skipSpace();
		}
	}

	private Map<String, Object> parseDictionary() {
		next();
		skipSpace();
		char c = current();
		if (c == '}') {
			next();
			// The empty result is the immutable Collections.emptyMap.
			return Collections.emptyMap();
		}
		final HashMap<String, Object> map = new HashMap<>();
		for ( ; ; ) {
			Object key = parseAny();
			skipSpace();
			c = current();
			if (c != ':') {
				throw new IllegalStateException(String.format("expected : in dictionary %s", rest()));
			} else {
				next();
			}
			skipSpace();
			Object value = parseAny();
			// Keys of any type are stored by toString, so 1 and '1' land on the same entry; for a
			// repeated key the last value wins.
			map.put(key.toString(), value);
			skipSpace();
			c = current();
			if (c == '}') {
				next();
				return map;
			} else if (c != ',') {
				throw new IllegalStateException(String.format("expected , or } in dictionary %s", rest()));
			} else {
				next();
			}
			skipSpace();
		}
	}
	
	private Object parseNumber() {
		// 123456789012345678901234567890.0e-1234567890
		final StringBuilder builder = new StringBuilder();
		char c = current();
		// The token runs until whitespace or one of ] ) , } :, so a number that ends the whole
		// string throws from current().
		do {
			builder.append(c);
			next();
			c = current();
		} while (!isSpace(c) && !isDelimiter(c));
		String string = builder.toString();
		// The type is chosen by length and content: any dot gives Double; otherwise up to 9
		// characters (for example -99999999) fit an int, up to 18 fit a long, and longer text goes
		// to BigInteger.
		if (string.indexOf('.') >= 0) {
			return Double.parseDouble(string);
		} else if (string.length() <= 9) {
			return Integer.parseInt(string);
		} else if (string.length() <= 18) {
			return Long.parseLong(string);
		} else {
			return new BigInteger(string);
		}
	}
	
	private char current() {
		if (position < string.length()) {
			return string.charAt(position);
		} else {
			throw new IllegalStateException("end of string reached");
		}
	}
	
	private String rest() {
		return string.substring(position);
	}
	
	private void next() {
		position++;
	}
	
	private void skipSpace() {
		while (isSpace(current())) {
			next();
		}
	}
	
	private static boolean isSpace(char c) {
		// Space and every control character count as whitespace.
		return c <= ' ';
	}

	private static boolean isDelimiter(char c) {
		return "]),}:".indexOf(c) >= 0;
	}

	Map<String, Object> getMap() {
		if (object instanceof Map) {
			return (Map<String, Object>) object;
		} else {
			throw new IllegalStateException(String.format("not a map, but %s", object));
		}
	}
}
