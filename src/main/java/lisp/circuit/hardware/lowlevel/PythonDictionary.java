/*
 * Collects dictionary-literal lines from a serial device into one shared map, where a later line
 * overwrites keys set by earlier ones. readValues returns a copy of the map, or throws the
 * exception the reader reported.
 */
package lisp.circuit.hardware.lowlevel;

import java.util.HashMap;

public final class PythonDictionary implements LineConsumer {
	private final HashMap<String, Object> dictionary = new HashMap<>();
	
	private Exception exception;

	@Override
	public void acceptLine(String line) {
		// A line that fails to parse, or parses to something other than a dictionary, is dropped
		// without any notice.
		try {
			PythonParser parser = new PythonParser(line);
			parser.run();
			synchronized (this) {
				dictionary.putAll(parser.getMap());
			}
		} catch (Exception x) {
		}
	}

	@Override
	public synchronized void onException(Exception x) {
		exception = x;
	}

	@Override
	public synchronized Object[] readValues() {
		if (exception instanceof IllegalStateException) {
			throw (IllegalStateException) exception;
		} else if (exception != null) {
			throw new IllegalStateException(exception);
		} else {
			// Copying under the lock gives callers a snapshot that the reader thread cannot change
			// while they use it.
			return new Object[] { new HashMap<String, Object>(dictionary) };
		}
	}
}
