/*
 * Makes a lambda at call time and compiles its body ahead of evaluation. Symbols are resolved
 * through a Scope built from the parameters and the caller's environment. Lists are walked
 * recursively, with arguments the head function quotes left untouched. A nested lambda form is not
 * built at compile time; it becomes a call to a LambdaFactory.
 */
package lisp.compiler;

import lisp.CannotEvalException;
import lisp.Function;
import lisp.Lambda;
import lisp.List;
import lisp.Sexpression;
import lisp.Symbol;
import lisp.combinator.TypeCheckCombinator;
import lisp.environment.Environment;

/**
 * Makes a Lambda from its unevaluated parameters and body. The body is compiled: symbols bound to
 * functions are replaced by the functions, and nested lambdas become LambdaFactory calls.
 */
public final class LambdaCompiler extends TypeCheckCombinator {

    public LambdaCompiler()
    {
        // Mask 3 quotes both arguments, the parameter list and the body.
        super(3, 2);
    }

    public Sexpression apply(final Environment environment, final Sexpression[] arguments)
        throws CannotEvalException
    {
        final List parameters = getList(arguments, 0);
        final Sexpression body = getSexpression(arguments, 1);
        final Scope scope = new Scope(parameters, environment);
        // The Lambda keeps the source body next to the compiled one.
        return new Lambda(parameters, body, compile(body, scope), environment);
    }

    private static Sexpression compile(final Sexpression sexpression, final Scope scope)
        throws CannotEvalException
    {
        if (sexpression instanceof Symbol) {
            return scope.getSymbolOrValue((Symbol) sexpression);
        }
        if (!(sexpression instanceof List)) {
            return sexpression;
        }

        final List list = (List) sexpression;
        // The head is compiled before the arguments, because its resolved value decides both the
        // nested lambda case and which arguments stay quoted.
        final Sexpression head = compile(list.first(), scope);

        // A nested lambda is made anew, over the environment of each evaluation.
        final Sexpression second = List.secondOrNull(list);
        // Matches forms like (lambda (x) (f x)) or (lambda nil 1) only when the head resolves to a
        // LambdaCompiler, so a shadowed lambda symbol is not treated this way.
        if (head instanceof LambdaCompiler && List.length(list) == 3
            && (second == null || second instanceof List)) {
            final List parameters = (List) second;
            final Sexpression body = list.rest().rest().first();
            final Sexpression compiledbody = compile(body, scope.pushParameters(parameters));
            // Wrapped in a one-element list so the factory is called each time this form is
            // evaluated.
            return List.list(new LambdaFactory(parameters, body, compiledbody));
        }

        // Built in reverse by consing and reversed once at the end.
        List compiled = new List(head, null);
        int position = 0;
        for (List rest = list.rest(); rest != null; rest = rest.rest(), position++) {
            final Sexpression argument = rest.first();
            // Position 0 is the first argument after the head, matching the positions mustBeQuoted
            // expects.
            if (head instanceof Function && ((Function) head).mustBeQuoted(position)) {
                compiled = new List(argument, compiled);
            } else {
                compiled = new List(compile(argument, scope), compiled);
            }
        }
        return List.reverse(compiled);
    }

    public String toString()
    {
        return "lambda";
    }
}
