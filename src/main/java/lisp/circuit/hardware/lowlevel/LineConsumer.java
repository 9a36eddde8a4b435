/*
 * Callback for a serial reader: it takes each line and a final exception, and it hands out what it
 * has collected.
 */
package lisp.circuit.hardware.lowlevel;

public interface LineConsumer {
	void acceptLine(String line);
	
	void onException(Exception x);

	Object[] readValues();
}
