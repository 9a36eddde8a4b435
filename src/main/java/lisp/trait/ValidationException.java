/*
 * Unchecked exception thrown when a class or method fails validation.
 */
package lisp.trait;

public final class ValidationException extends IllegalStateException {
	public ValidationException(String s) {
		super(s);
	}
}
