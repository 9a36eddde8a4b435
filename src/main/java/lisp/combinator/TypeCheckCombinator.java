/*
 * Provides a base for combinators that compute their result synchronously and check their argument
 * types. A subclass implements the two-argument apply, using the protected getters to cast each
 * argument to the type it needs. The final continuation-style apply calls that method and passes
 * its value to the success continuation. A CannotEvalException from a getter, or from the
 * subclass, is turned into a trace and handed to the failure continuation. Most getters reject
 * null. The optional variants, getList and getSexpression let it through.
 */
package lisp.combinator;

import lisp.Array;
import lisp.AssociativeContainer;
import lisp.CannotEvalException;
import lisp.Channel;
import lisp.Chars;
import lisp.Combinator;
import lisp.Function;
import lisp.GenericFunction;
import lisp.GuardedMethod;
import lisp.HashTable;
import lisp.List;
import lisp.ParameterizedBody;
import lisp.Rational;
import lisp.RubyStyleObject;
import lisp.Sexpression;
import lisp.SimpleClass;
import lisp.Symbol;
import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;
import lisp.continuation.TraceBuilder;
import lisp.environment.Environment;

public abstract class TypeCheckCombinator extends Combinator {

    protected TypeCheckCombinator(final int quotemask, final int parameters)
    {
        super(quotemask, parameters);
    }

    /**
     * Subclasses compute their value here and signal bad input by throwing CannotEvalException,
     * not by touching continuations.
     */
    public abstract Sexpression apply(Environment environment, Sexpression[] arguments)
        throws CannotEvalException;

    /**
     * Because this method is final, every subclass shares this bridge between the direct apply and
     * the continuation protocol.
     */
    public final void apply(final RunnableQueue runnablequeue, final Environment environment, final Sexpression[] arguments, final SuccessContinuation succeed, final FailureContinuation fail)
    {
        try {
            final Sexpression value = apply(environment, arguments);
            succeed.succeed(value);
        } catch (CannotEvalException e) {
            // The exception and succeed go into a TraceBuilder, which is built and then invoked
            // with fail, so evaluation errors leave through the failure continuation instead of
            // propagating as Java exceptions.
            TraceBuilder builder = new TraceBuilder(e, succeed);
            builder.build();
            builder.invoke(fail);
        }
    }

    /**
     * Each non-optional getter follows this pattern. A null argument skips the return, and a wrong
     * type raises ClassCastException, which is swallowed. Both fall through to the same
     * CannotEvalException naming the expected type.
     */
    protected Array getArray(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (sexpr != null) {
                return (Array) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("array", sexpr));
    }

    protected SimpleClass getClass(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (sexpr != null) {
                return (SimpleClass) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("class", sexpr));
    }

    protected Chars getChars(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        return getChars(arguments, index, false);
    }

    /**
     * With optional true, a null argument is returned as null instead of rejected; a non-null
     * argument of the wrong type is still rejected.
     */
    protected Chars getChars(final Sexpression[] arguments, final int index, final boolean optional)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (optional || sexpr != null) {
                return (Chars) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("string", sexpr));
    }

    protected TypeCheckCombinator getTypeCheckCombinator(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (sexpr != null) {
                return (TypeCheckCombinator) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("combinator", sexpr));
    }

    protected Channel getChannel(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (sexpr != null) {
                return (Channel) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("channel", sexpr));
    }

    /**
     * The cast only checks for the raw Comparable interface; the type parameter is not checked at
     * run time.
     */
    protected Comparable<?> getComparable(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (sexpr != null) {
                return (Comparable<?>) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("comparable", sexpr));
    }

    protected AssociativeContainer getAssociativeContainer(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (sexpr != null) {
                return (AssociativeContainer) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("array, hash-table or instance", sexpr));
    }

    protected Function getFunction(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (sexpr != null) {
                return (Function) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("function", sexpr));
    }

    protected GenericFunction getGenericFunction(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (sexpr != null) {
                return (GenericFunction) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("generic-function", sexpr));
    }

    protected HashTable getHashTable(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (sexpr != null) {
                return (HashTable) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("hash-table", sexpr));
    }

    /**
     * Unlike the other getters there is no null check: casting null never throws, so a null
     * argument is returned as null and only non-list values are rejected.
     */
    protected List getList(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            return (List) sexpr;
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("list", sexpr));
    }

    protected GuardedMethod getMethod(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (sexpr != null) {
                return (GuardedMethod) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("method", sexpr));
    }

    /**
     * Null is rejected with a "non-empty list" message. That throw sits inside the try, but the
     * catch only takes ClassCastException, so it escapes unchanged. Non-lists get the plain "list"
     * message.
     */
    protected List getNonEmptyList(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (sexpr != null) {
                return (List) sexpr;
            }

            throw new CannotEvalException(createErrorMessage("non-empty list", sexpr));
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("list", sexpr));
    }

    protected RubyStyleObject getObject(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (sexpr != null) {
                return (RubyStyleObject) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("instance", sexpr));
    }

    protected ParameterizedBody getParameterizedBody(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (sexpr != null) {
                return (ParameterizedBody) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("lambda, mlambda or method", sexpr));
    }

    protected Rational getRational(final Sexpression[] arguments, final int index)
        throws CannotEvalException
    {
        return getRational(arguments, index, false);
    }

    protected Rational getRational(final Sexpression[] arguments, final int index, final boolean optional)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (optional || sexpr != null) {
                return (Rational) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("number", sexpr));
    }

    /**
     * Returns the raw argument with no check; null and any type pass through.
     */
    protected Sexpression getSexpression(final Sexpression[] arguments, final int index) {
        return arguments[index];
    }

    /**
     * Only an optional-flag form exists, so every caller must state whether null is accepted.
     */
    protected Symbol getSymbol(final Sexpression[] arguments, final int index, final boolean optional)
        throws CannotEvalException
    {
        final Sexpression sexpr = arguments[index];

        try {
            if (optional || sexpr != null) {
                return (Symbol) sexpr;
            }
        } catch (ClassCastException e) {}

        throw new CannotEvalException(createErrorMessage("atom", sexpr));
    }

    /**
     * Builds text such as "x is not a string in string-trim". The argument's own text comes first,
     * "null" for a null argument. Then comes this combinator's toString, the name each concrete
     * subclass overrides.
     */
    protected String createErrorMessage(final String type, final Sexpression argument)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(argument);
        builder.append(" is not a ");
        builder.append(type);
        builder.append(" in ");
        builder.append(this);
        return builder.toString();
    }
}
