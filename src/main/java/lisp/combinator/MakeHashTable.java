/*
 * Implements make-hash-table, which takes no arguments and returns a new HashTable.
 */
package lisp.combinator;

import lisp.CannotEvalException;
import lisp.HashTable;
import lisp.Sexpression;
import lisp.environment.Environment;

public final class MakeHashTable extends TypeCheckCombinator {

    public MakeHashTable()
    {
        super(0, 0);
    }

    public Sexpression apply(final Environment environment, final Sexpression[] arguments)
        throws CannotEvalException
    {
        // A new table is allocated on every call, so two calls never share one.
        return new HashTable();
    }

    public String toString()
    {
        return "make-hash-table";
    }
}
