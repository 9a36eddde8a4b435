package lisp.trait;

/** holds the one validator of the program */
public final class Validation {
	private final static Validator validator = new Validator(new ListOfReference<>(), new ListOfReference<>());

	private Validation() {
	}

	public static Validator getValidator() {
		return validator;
	}
}
