/*
 * Builds the base combinators for a root environment. Each call returns new instances in a
 * fixed-size list.
 */
package lisp.combinator;

import java.util.Arrays;
import java.util.Collection;

import lisp.Combinator;
import lisp.compiler.LambdaCompiler;

/**
 * The base combinators of a root environment.
 */
public final class CombinatorFactory {

    /**
     * Only static use; no instances.
     */
    private CombinatorFactory()
    {
    }

    public static Collection<Combinator> create()
    {
        return Arrays.asList(
            new IsNull(),
            new MakeHashTable(),
            new Numerator(),
            new StringTrim(),
            new TypeOf(),
            new WriteToString(),
            new Quote(),
            new Define(),
            new LambdaCompiler());
    }
}
