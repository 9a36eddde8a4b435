package lisp.formatter;

/**
 * Marks values that are printed by a formatting strategy rather than by their own toString.
 */
public interface Formattable {
}
