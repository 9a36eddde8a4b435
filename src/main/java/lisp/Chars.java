/*
 * Wraps Java text as a Lisp string value that compares and hashes by its text alone and prints as
 * a readable quoted literal.
 */
package lisp;

/**
 * A string. It prints as a literal that reads back: quotes and backslashes are escaped.
 */
public final class Chars extends Constant {

  private final String string;

  public Chars(String string) {
    this.string = string;
  }

  public String getString() {
    return string;
  }

  public String getType() {
    return "string";
  }

  public int hashCode() {
    return string.hashCode();
  }

  public boolean equals(Object object) {
    return object instanceof Chars && string.equals(((Chars) object).string);
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append('"');
    for (char c : string.toCharArray()) {
      // A backslash goes before each quote or backslash, so the text a"b prints as "a\"b".
      if (c == '"' || c == '\\') builder.append('\\');
      builder.append(c);
    }
    builder.append('"');
    return builder.toString();
  }
}
