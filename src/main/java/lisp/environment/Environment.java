package lisp.environment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import lisp.Combinator;
import lisp.List;
import lisp.Sexpression;
import lisp.Symbol;

/**
 * A frame of bindings with an optional parent frame. A symbol bound to nil is bound to null.
 */
public final class Environment {

  private final Environment parent;
  private final HashMap<Symbol, Sexpression> bindings = new HashMap<>();

  public Environment() {
    this.parent = null;
  }

  /**
   * Binds each parameter to the argument at its position.
   */
  public Environment(Environment parent, List parameters, Sexpression[] arguments) {
    this.parent = parent;
    int index = 0;
    for (List list = parameters; list != null; list = list.rest()) {
      bindings.put((Symbol) list.first(), arguments[index++]);
    }
  }

  /**
   * Each combinator is bound under its printed name, and t is bound to itself.
   */
  public static Environment createRootEnvironment(Collection<? extends Combinator> combinators) {
    Environment environment = new Environment();
    for (Combinator combinator : combinators) {
      environment.define(Symbol.createSymbol(combinator.toString()), combinator);
    }
    Symbol t = Symbol.createSymbol("t");
    environment.define(t, t);
    return environment;
  }

  /**
   * Looks in this frame, then in the parents.
   */
  public Sexpression at(Symbol symbol) throws NotBoundException {
    for (Environment environment = this; environment != null; environment = environment.parent) {
      synchronized (environment) {
        if (environment.bindings.containsKey(symbol)) {
          return environment.bindings.get(symbol);
        }
      }
    }
    throw new NotBoundException(symbol + " is not bound");
  }

  /**
   * A copy of this frame's bindings, without those of the parents.
   */
  public synchronized Map<Symbol, Sexpression> getBindings() {
    return new HashMap<>(bindings);
  }

  public synchronized void define(Symbol symbol, Sexpression value) {
    bindings.put(symbol, value);
  }
}
