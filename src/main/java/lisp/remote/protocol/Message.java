/*
 * Base of protocol messages, each with a type code and an id.
 */
package lisp.remote.protocol;

public abstract class Message {
	public static final int TYPE_CALL = 1;
	public static final int TYPE_REPLY = 2;

	public abstract int getType();

	public abstract Long getId();
}
