/*
 * Reads expressions one at a time from a string of code, moving a position forward so that
 * repeated calls to getSexpression walk through the code, while getPosition tells the caller where
 * reading stopped. parse looks at the first non-blank character and hands off to parseList,
 * parseChars or parseToken. The list and quote cases call back into parse for their elements.
 */
package lisp.parser;

import lisp.CannotEvalException;
import lisp.Chars;
import lisp.List;
import lisp.Rational;
import lisp.Sexpression;
import lisp.Symbol;

/**
 * Reads one expression of code from a position: lists in parentheses, 'x for (quote x), strings
 * in double quotes with backslash escapes, numbers, nil and () for the empty list, and symbols.
 */
public final class Parser {

  private static final Symbol QUOTE = Symbol.createSymbol("quote");

  private final String code;
  private int position;

  public Parser(String code, int position) {
    this.code = code;
    this.position = position;
  }

  /**
   * Only blanks left give null, with the position at the end.
   */
  public Sexpression getSexpression() throws CannotEvalException {
    skipBlanks();
    // The end is checked here, after skipping blanks, so trailing blanks end reading quietly,
    // while parse throws on the same condition.
    if (position >= code.length()) return null;
    return parse();
  }

  public int getPosition() {
    return position;
  }

  private Sexpression parse() throws CannotEvalException {
    skipBlanks();
    if (position >= code.length()) throw new CannotEvalException("unexpected end of code");
    var c = code.charAt(position++);
    switch (c) {
      case '(': return parseList();
      // The reported position is that of the ')' itself, hence position - 1 after the increment.
      case ')': throw new CannotEvalException("unexpected ) at " + (position - 1));
      case '\'': return List.list(QUOTE, parse());
      case '"': return parseChars();
      default: return parseToken(position - 1);
    }
  }

  private List parseList() throws CannotEvalException {
    // Elements are pushed onto the front as they are read and reversed once at the ')', so reading
    // (a b) builds (b a) and returns (a b).
    List reversed = null;
    for (;;) {
      skipBlanks();
      if (position >= code.length()) throw new CannotEvalException("missing )");
      if (code.charAt(position) == ')') {
        position++;
        return List.reverse(reversed);
      }
      reversed = new List(parse(), reversed);
    }
  }

  private Chars parseChars() throws CannotEvalException {
    var builder = new StringBuilder();
    for (;;) {
      if (position >= code.length()) throw new CannotEvalException("missing \"");
      var c = code.charAt(position++);
      if (c == '"') return new Chars(builder.toString());
      // A backslash takes the next character literally, so the text b\"c reads as b"c. A backslash
      // as the last character counts as an unclosed string.
      if (c == '\\') {
        if (position >= code.length()) throw new CannotEvalException("missing \"");
        c = code.charAt(position++);
      }
      builder.append(c);
    }
  }

  /**
   * A token that starts like a number, such as 1, -2, +.5 or 3/4, must be one.
   */
  private Sexpression parseToken(int start) throws CannotEvalException {
    while (position < code.length() && !isDelimiter(code.charAt(position))) position++;
    var token = code.substring(start, position);
    if (token.equals("nil")) return null;
    // An optional sign, an optional dot and then a digit send the token to Rational, so 3/4 and
    // -.5 become numbers while - or +a become symbols. A Rational failure, such as for 1/0,
    // becomes a CannotEvalException.
    if (token.matches("[+-]?\\.?[0-9].*")) {
      try {
        return new Rational(token);
      } catch (RuntimeException e) {
        throw new CannotEvalException(token + " is not a number");
      }
    }
    return Symbol.createSymbol(token);
  }

  private void skipBlanks() {
    while (position < code.length() && Character.isWhitespace(code.charAt(position))) position++;
  }

  private static boolean isDelimiter(char c) {
    return Character.isWhitespace(c) || "()'\"".indexOf(c) >= 0;
  }

}
