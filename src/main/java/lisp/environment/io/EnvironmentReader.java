/*
 * Loads LISP source into one environment. A resource, URL, byte stream or reader is read in full
 * into a single string, and that string is then parsed one S-expression at a time. Each expression
 * is evaluated as soon as it is parsed. Streams and readers opened here are closed by
 * try-with-resources.
 */
package lisp.environment.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import lisp.CannotEvalException;
import lisp.Closure;
import lisp.Sexpression;
import lisp.environment.Environment;
import lisp.parser.Parser;

/**
 * Reads S-expressions from a resource and evaluates them in a given LISP environment.
 */
public final class EnvironmentReader {

  private final Environment environment;

  public EnvironmentReader(Environment environment) {
    this.environment = environment;
  }

  public void readFromResource(Class clazz, String name, String charset)
      throws IOException, CannotEvalException {
    var url = clazz.getResource(name);
    readFrom(url, charset);
  }

  public void readFrom(URL url, String charset) throws IOException, CannotEvalException {
    try (var stream = url.openStream()) {
      readFrom(stream, charset);
    }
  }

  public void readFrom(InputStream stream, String charset) throws IOException, CannotEvalException {
    try (var reader = new InputStreamReader(stream, charset)) {
      readFrom(reader);
    }
  }

  public void readFrom(Reader reader) throws IOException, CannotEvalException {
    var buffered = new BufferedReader(reader);
    var builder = new StringBuilder();
    for (;;) {
      var line = buffered.readLine();
      // Lines are joined again with '\n', so line terminators become '\n' and the last line always
      // ends with one.
      if (line != null) builder.append(line).append('\n');
      if (line == null) break;
    }
    var code = builder.toString();
    readFrom(code);
  }

  public void readFrom(String code) throws CannotEvalException {
    if (code == null) return;
    for (var position = 0; position < code.length(); ) {
      // Each pass parses the next expression from position and evaluates it in a new Closure over
      // the shared environment. It then resumes where the parser stopped, so definitions made by
      // earlier expressions are visible to later ones.
      var parser = new Parser(code, position);
      var sexpression = parser.getSexpression();
      var closure = new Closure(environment, sexpression);
      closure.eval();
      position = parser.getPosition();
    }
  }

}
