/*
 * Exact, mutable rational number over BigInteger, kept with a positive denominator and reduced by
 * shorten after parsing and after each add or times. The methods add, times and truncate change
 * this object in place, while the inverse and approximate methods return new objects. The equals
 * and hashCode methods compare the fields directly, so they rely on that reduced form. The
 * toString method prints either a decimal or an n/d text, whichever is shorter, and approximate
 * simplifies a value through a truncated continued fraction.
 */
package lisp;

import java.math.BigInteger;
import java.util.LinkedList;

public final class Rational extends Constant implements Comparable<Rational> {

  private static final double LOG10_OF_2 = Math.log10(2.0);
  private static final BigInteger TEN = BigInteger.valueOf(10);

  private BigInteger numerator;
  private BigInteger denominator;

  /**
   * Does not reduce; callers pass a pair already in reduced form with a positive denominator.
   */
  private Rational(BigInteger n, BigInteger d) {
    numerator = n;
    denominator = d;
  }

  public Rational(long n) {
    numerator = BigInteger.valueOf(n);
    denominator = BigInteger.ONE;
  }

  public Rational(BigInteger n) {
    numerator = n;
    denominator = BigInteger.ONE;
  }

  public Rational(Rational r) {
    numerator = r.numerator;
    denominator = r.denominator;
  }

  /**
   * Tries n/d first, then decimal syntax; shorten then normalizes, so "6/-4" becomes -6/4 and then
   * -3/2.
   */
  public Rational(String s) throws NumberFormatException {
    if (!parseRatio(s))
      parseDecimal(s);
    shorten();
  }

  private boolean parseRatio(String s) {
    int islash = s.indexOf('/');
    if (islash < 0)
      return false;
    numerator = new BigInteger(s.substring(0, islash));
    denominator = new BigInteger(s.substring(++islash));
    if (denominator.signum() == 0)
      throw new NumberFormatException("zero denominator in " + s);
    return true;
  }

  private void parseDecimal(String value) {
    final int length = value.length();
    int i = 0;
    boolean isnegative = false, hassign = false, hasdot = false;
    int exponent = 0;

    numerator = BigInteger.ZERO;
    denominator = BigInteger.ONE;
    // Digits build the numerator, and each digit after the dot also multiplies the denominator by
    // ten. One sign is allowed anywhere. For example, "-1.25e1" gives 125/100, then exponent 1
    // gives 1250/100, and negating and reducing give -25/2.
    while (i < length) {
      final char c = value.charAt(i++);
      if (c == '+') {
        if (hassign)
          throw new NumberFormatException("duplicate sign in " + value);
        hassign = true;
      } else if (c == '-') {
        if (hassign)
          throw new NumberFormatException("duplicate sign in " + value);
        hassign = true;
        isnegative = true;
      } else if (c >= '0' && c <= '9') {
        numerator = numerator.multiply(TEN);
        numerator = numerator.add(BigInteger.valueOf(c - '0'));
        if (hasdot)
          denominator = denominator.multiply(TEN);
      } else if (c == '.') {
        if (hasdot)
          throw new NumberFormatException("duplicate dot in " + value);
        hasdot = true;
      } else if (c == 'e' || c == 'E') {
        // A leading plus is skipped because the exponent text is passed to Integer.parseInt; a
        // minus is left for parseInt to read.
        if (i < length && value.charAt(i) == '+')
          i++;
        exponent = Integer.parseInt(value.substring(i));
        break;
      } else {
        throw new NumberFormatException("unexpected character in " + value);
      }
    }
    if (exponent > 0)
      numerator = numerator.multiply(TEN.pow(exponent));
    else if (exponent < 0)
      denominator = denominator.multiply(TEN.pow(-exponent));
    if (isnegative)
      numerator = numerator.negate();
  }

  public BigInteger getNumerator() {
    return numerator;
  }

  public BigInteger getDenominator() {
    return denominator;
  }

  public boolean isZero() {
    return numerator.signum() == 0;
  }

  public boolean isNegative() {
    return numerator.signum() < 0;
  }

  public boolean isInteger() {
    return isOne(denominator);
  }

  /**
   * First moves any sign to the numerator, then divides both parts by the gcd. A zero numerator
   * has gcd equal to the denominator, so 0/d always becomes 0/1.
   */
  private void shorten() {
    if (isNegative(denominator)) {
      numerator = numerator.negate();
      denominator = denominator.negate();
    }
    if (isOne(denominator))
      return;
    final BigInteger absolutenumerator = numerator.abs();
    final BigInteger divisor = absolutenumerator.gcd(denominator);
    if (isOne(divisor))
      return;
    numerator = divide(numerator, divisor);
    denominator = divide(denominator, divisor);
  }

  /**
   * Uses a/b + c/d = (ad + cb)/bd and then reduces, so 1/2 + 1/3 gives 5/6.
   */
  public void add(Rational a) {
    final BigInteger x = numerator;
    final BigInteger y = a.numerator;
    final BigInteger d1 = denominator;
    final BigInteger d2 = a.denominator;
    numerator = x.multiply(d2).add(y.multiply(d1));
    denominator = d1.multiply(d2);
    shorten();
  }

  public void times(Rational a) {
    final BigInteger x = numerator;
    final BigInteger y = a.numerator;
    final BigInteger d1 = denominator;
    final BigInteger d2 = a.denominator;
    numerator = x.multiply(y);
    denominator = d1.multiply(d2);
    shorten();
  }

  /**
   * BigInteger division rounds toward zero, so -7/2 becomes -3.
   */
  public void truncate() {
    numerator = numerator.divide(denominator);
    denominator = BigInteger.ONE;
  }

  public Rational additiveInverse() {
    return new Rational(numerator.negate(), denominator);
  }

  /**
   * Swaps the parts and keeps the sign on the numerator, so -2/3 gives -3/2.
   */
  public Rational multiplicativeInverse() {
    if (isNegative(numerator))
      return new Rational(denominator.negate(), numerator.negate());
    else
      return new Rational(denominator, numerator);
  }

  /**
   * The tolerance p/q gives an integer limit q/p. A zero value, or a zero or negative precision,
   * returns an unchanged copy.
   */
  public Rational approximate(Rational precision) {
    if (isZero() || precision.isZero() || isNegative(precision.numerator))
      return new Rational(numerator, denominator);
    final BigInteger limit = precision.denominator.divide(precision.numerator);

    BigInteger a, b, p, q, r;

    p = BigInteger.ONE;
    LinkedList<BigInteger> coefficients = new LinkedList<BigInteger>();
    // This is a Euclidean expansion into continued-fraction coefficients. For example, 1/3 yields
    // 1, -1 and -2, that is, 1 + 1/(-1 + 1/(-2)).
    for (a = numerator, b = denominator; !BigInteger.ZERO.equals(b); a = b, b = r) {
      BigInteger[] qr = a.divideAndRemainder(b);
      q = qr[0];
      r = qr[1];
      // A zero quotient (|a| < |b|) is replaced by +1 or -1 with the remainder adjusted, so no
      // stored coefficient is zero and the later inversions never divide by zero.
      if (BigInteger.ZERO.equals(q)) {
        if (a.signum() == b.signum()) {
          q = BigInteger.ONE;
          r = a.subtract(b);
        } else {
          q = BigInteger.valueOf(-1);
          r = a.add(b);
        }
      }
      // The running product of |q|+1 bounds how large the convergent gets. For 1/3 it goes 2, 4,
      // 12, so a limit of 5 keeps only 1 and -1.
      p = p.multiply(q.abs().add(BigInteger.ONE));
      if (p.compareTo(limit) > 0)
        break;
      coefficients.addLast(q);
    }

    Rational c;

    // Even the first coefficient exceeded the limit, so the integer part, rounded toward zero, is
    // used.
    if (coefficients.isEmpty()) {
      c = new Rational(numerator, denominator);
      c.truncate();
    } else {
      c = new Rational(coefficients.removeLast());
      // Folds from the last coefficient outward; for 1/3: -2 → -1/2 → -3/2 → -2/3 → 1/3.
      while (!coefficients.isEmpty()) {
        c = c.multiplicativeInverse();
        c.add(new Rational(coefficients.removeLast()));
      }
    }
    return c;
  }

  public int intValue() throws CannotEvalException {
    try {
      // A non-integer and an out-of-range integer both end in the same CannotEvalException,
      // because the ArithmeticException is swallowed.
      if (isInteger())
        return numerator.intValueExact();
    } catch (ArithmeticException ae) {
    }
    throw new CannotEvalException("not an integer or size is greater than 32 bits");
  }

  public long longValue() throws CannotEvalException {
    try {
      if (isInteger())
        return numerator.longValueExact();
    } catch (ArithmeticException ae) {
    }
    throw new CannotEvalException("not an integer or size is greater than 64 bits");
  }

  public BigInteger bigIntegerValue() throws CannotEvalException {
    if (isInteger())
      return numerator;
    else
      throw new CannotEvalException("not an integer");
  }

  public double doubleValue() {
    if (isZero())
      return 0.0;
    else if (isInteger())
      return numerator.doubleValue();
    double n = numerator.doubleValue();
    double d = denominator.doubleValue();
    // A numerator or denominator too large for a double becomes infinite, so the decimal text from
    // toString is parsed instead. If that text is in n/d form, the parse fails and NaN is
    // returned.
    if (Double.isInfinite(n) || Double.isInfinite(d)) {
      try {
        return Double.parseDouble(toString());
      } catch (NumberFormatException nfe) {
        return Double.NaN;
      }
    }
    return n / d;
  }

  @Override
  public String getType() {
    if (isInteger())
      return "integer";
    else
      return "ratio";
  }

  @Override
  public int hashCode() {
    // Equal values have identical reduced fields, so combining the two field hashes stays
    // consistent with equals.
    return denominator.hashCode() ^ numerator.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null) {
      return false;
    } else if (getClass() != obj.getClass()) {
      return false;
    } else {
      final Rational other = (Rational)obj;
      return denominator.equals(other.denominator) && numerator.equals(other.numerator);
    }
  }

  @Override
  public String toString() {
    if (isZero())
      return "0";
    if (isInteger())
      return numerator.toString();
    // l1 and l2 estimate the decimal digit counts, m is a digit budget, and e tracks the decimal
    // exponent of the first digit. Both parts are scaled to the same magnitude.
    BigInteger n = numerator.abs();
    BigInteger d = denominator;
    final int l1 = log10(n);
    final int l2 = log10(d);

    int m = 4 + Math.max(l1, l2);
    int e = l1 - l2;
    if (e > 0) {
      d = d.multiply(TEN.pow(e));
    } else if (e < 0) {
      n = n.multiply(TEN.pow(-e));
    }

    // These loops adjust n until it is between d and 10d, so the first long-division quotient is a
    // single leading digit. For 1/4, n becomes 10 and e becomes -1.
    while (n.compareTo(d) < 0) {
      n = n.multiply(TEN);
      e--;
    }
    while (n.compareTo(d.multiply(TEN)) > 0) {
      d = d.multiply(TEN);
      e++;
    }
    final StringBuilder decimalbuilder = new StringBuilder();
    // Long division emits up to m digits and reduces n/d by their gcd each step. For 1/4 it emits
    // 2, then 5 with remainder 0, giving digits "25" and e = -1.
    while (m > 0 && n.compareTo(BigInteger.ZERO) > 0) {
      BigInteger[] qr = n.divideAndRemainder(d);
      n = qr[1].multiply(TEN);
      try {
        BigInteger g = n.gcd(d);
        n = n.divide(g);
        d = d.divide(g);
      } catch (ArithmeticException ae) {
        assert false;
      }
      decimalbuilder.append(qr[0].toString());
      m--;
    }

    // The dot goes after e+1 digits for small positive exponents, and trailing zeros pad short
    // integers when e is below 7. Otherwise scientific form is used, so 1/4 prints as 2.5e-1.
    if (e > 0 && e < decimalbuilder.length()) {
      if (e + 1 < decimalbuilder.length())
        decimalbuilder.insert(e + 1, ".");
    } else if (e >= 0 && e < 7) {
      if (e + 1 < decimalbuilder.length()) {
        decimalbuilder.insert(e + 1, ".");
      } else {
        while (decimalbuilder.length() <= e)
          decimalbuilder.append("0");
      }
    } else {
      if (decimalbuilder.length() > 1)
        decimalbuilder.insert(1, ".");
      if (e != 0) {
        decimalbuilder.append("e");
        decimalbuilder.append(e);
      }
    }
    if (numerator.compareTo(BigInteger.ZERO) < 0)
      decimalbuilder.insert(0, "-");

    // A zero remainder means the decimal is exact and is returned. Otherwise it is compared with
    // n/d text, and the ratio wins ties; for 1/3, "3.333e-1" loses to "1/3".
    if (BigInteger.ZERO.equals(n))
      return decimalbuilder.toString();

    final StringBuilder ratiobuilder = new StringBuilder();
    ratiobuilder.append(numerator);
    ratiobuilder.append("/");
    ratiobuilder.append(denominator);

    return decimalbuilder.length() < ratiobuilder.length() ? decimalbuilder.toString() : ratiobuilder
        .toString();
  }

  public int compareTo(Rational r) {
    final int cn = numerator.compareTo(r.numerator);
    final int cd = denominator.compareTo(r.denominator);
    // Encodes the numerator comparison (0 less, 1 equal, 2 greater) times 3 plus the denominator
    // comparison, and adds 9 when this numerator is negative. Codes 1 to 7 with a non-negative
    // numerator are settled directly, because denominators are positive.
    int c = 0;
    if (cn == 0)
      c += 1;
    if (cn > 0)
      c += 2;
    c *= 3;
    if (cd == 0)
      c += 1;
    if (cd > 0)
      c += 2;
    if (numerator.signum() == -1)
      c += 9;
    switch (c) {
      case 1:
        return -1;
      case 2:
        return -1;
      case 3:
        return 1;
      case 4:
        return 0;
      case 5:
        return -1;
      case 6:
        return 1;
      case 7:
        return 1;
      default:
        // Cross-multiplication for codes 0 and 8 and for every negative numerator; for 1/2 against
        // 2/3, 3 - 4 gives -1.
        BigInteger d = numerator.multiply(r.denominator).subtract(r.numerator.multiply(denominator));
        return d.signum();
    }
  }

  private static boolean isNegative(BigInteger value) {
    return value.signum() < 0;
  }

  private static boolean isOne(BigInteger value) {
    return BigInteger.ONE.equals(value);
  }

  private static BigInteger divide(BigInteger dividend, BigInteger divisor) {
    if (dividend.equals(divisor))
      return BigInteger.ONE;
    else
      return dividend.divide(divisor);
  }

  /**
   * Takes the floor of bitLength·log10 2, a cheap digit estimate; 1000 has 10 bits, giving 3.
   */
  private static int log10(BigInteger biginteger) {
    int bitlength = biginteger.bitLength();
    return (int)(bitlength * LOG10_OF_2);
  }
}
