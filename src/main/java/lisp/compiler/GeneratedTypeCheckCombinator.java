/*
 * Abstract TypeCheckCombinator subclass that only forwards its constructor arguments and adds no
 * behaviour.
 */
package lisp.compiler;

import lisp.combinator.TypeCheckCombinator;

public abstract class GeneratedTypeCheckCombinator extends TypeCheckCombinator {

    protected GeneratedTypeCheckCombinator(final int quotemask, final int parameters)
    {
        super(quotemask, parameters);
    }
}
