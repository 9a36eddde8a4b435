/*
 * Tracks, during compilation, the parameters of nested lambda lists as a chain of scopes sharing
 * one environment. getSymbolOrValue replaces a symbol with its bound value only when no scope in
 * the chain declares it as a parameter and the environment binds it to a Function. In every other
 * case the symbol is kept. pushParameters adds a nested level on top of the current one.
 */
package lisp.compiler;

import java.util.HashSet;

import lisp.CannotEvalException;
import lisp.Function;
import lisp.List;
import lisp.Sexpression;
import lisp.Symbol;
import lisp.environment.Environment;
import lisp.environment.NotBoundException;

final class Scope {

    private final Environment environment;
    private final Scope parent;
    private final HashSet<Symbol> parameters;

    /**
     * Parameters are checked as the list is walked. The first non-symbol aborts the whole scope,
     * so (x 1) fails with "parameter list contains a non-symbol: 1". A repeated name is stored
     * once.
     */
    private Scope(List parameters, final Environment environment, final Scope parent)
        throws CannotEvalException
    {
        this.environment = environment;
        this.parent = parent;

        this.parameters = new HashSet<Symbol>();

        for (; parameters != null; parameters = parameters.rest()) {
            final Sexpression parameter = parameters.first();

            if (!(parameter instanceof Symbol)) {
                throw new CannotEvalException("parameter list contains a non-symbol: " + parameter);
            }

            this.parameters.add((Symbol) parameter);
        }
    }

    public Scope(final List parameters, final Environment environment)
        throws CannotEvalException
    {
        this(parameters, environment, null);
    }

    public Scope pushParameters(final List parameters)
        throws CannotEvalException
    {
        return new Scope(parameters, environment, this);
    }

    /**
     * If f is a parameter at any level, it stays a symbol even when the environment binds f to a
     * function. An unbound symbol, or one bound to a non-function such as a number, also stays a
     * symbol.
     */
    public Sexpression getSymbolOrValue(final Symbol symbol)
    {
        if (!isParameter(symbol)) {
            try {
                final Sexpression value = environment.at(symbol);
                if (!(value instanceof Function)) {
                    return symbol;
                }

                return value;
            } catch (NotBoundException e) {}
        }

        return symbol;
    }

    /**
     * Walks from this scope out through its parents and returns true at the first level that
     * declares the symbol.
     */
    private boolean isParameter(final Symbol symbol)
    {
        Scope scope = this;

        do {
            if (scope.parameters.contains(symbol)) {
                return true;
            }

            scope = scope.parent;
        } while (scope != null);

        return false;
    }
}
