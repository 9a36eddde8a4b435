/*
 * Interns symbols by name so each live name has a single Symbol instance, which makes identity
 * equality and a per-instance sequence hash code consistent. The registry holds only weak
 * references, so unused symbols can be collected. On each lookup miss, createSymbol purges a few
 * cleared entries from the reference queue. Evaluating a symbol queues a lookup of its binding in
 * the environment. toString writes names that are empty, start with a digit or quote, or contain a
 * space or quote as an #.(intern "...") form with quotes escaped.
 */
package lisp;

import java.lang.ref.ReferenceQueue;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;
import lisp.environment.Environment;
import lisp.evaluator.Evaluator;
import lisp.evaluator.GetValueEvaluator;

public final class Symbol implements Sexpression, Comparable<Symbol> {

    /**
     * Receives each SymbolReference once its Symbol is collected; drained only in createSymbol.
     */
    private static final ReferenceQueue<Symbol> queue = new ReferenceQueue<>();
    /**
     * Keyed by name; a cleared reference can stay here until a later purge removes it.
     */
    private static final TreeMap<String, SymbolReference> symbols = new TreeMap<>();
    /**
     * Hash code source: a name recreated after collection gets a new, different hash.
     */
    private static final AtomicInteger sequence = new AtomicInteger(0);

    private final String name;
    private final String externalname;
    private final int hashcode;

    private Symbol(String name) {
        this.name = name;
        this.externalname = getExternalName(name);
        this.hashcode = sequence.incrementAndGet();
    }

    /**
     * Synchronized because the static map and queue are shared; a hit returns the live instance,
     * and a miss or a collected symbol creates and registers a new one.
     */
    public static synchronized Symbol createSymbol(String name) {
        SymbolReference reference = symbols.get(name);
        if (reference != null) {
            Symbol symbol = reference.get();
            if (symbol != null) {
                return symbol;
            }
        }
        // drop a few cleared references, keeping entries already replaced by a newer reference
        for (int count = 0; count < 16; count++) {
            SymbolReference clearedreference = (SymbolReference)queue.poll();
            if (clearedreference == null) {
                break;
            }
            String clearedname = clearedreference.getName();
            // Example: if the symbol for x was collected and x was then created again, the map
            // holds the new reference, so removing returns it rather than the cleared one and it
            // is put back.
            SymbolReference removedreference = symbols.remove(clearedname);
            if (clearedreference != removedreference) {
                symbols.put(clearedname, removedreference);
            }
        }
        Symbol symbol = new Symbol(name);
        reference = new SymbolReference(symbol, queue);
        // Replaces any cleared reference for this name; the purge loop reconciles the old one
        // later.
        symbols.put(name, reference);
        return symbol;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String getType() {
        return "atom";
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public void enQueueEvaluator(RunnableQueue runnablequeue, Environment environment, SuccessContinuation succeed, FailureContinuation fail) {
        // Evaluation is deferred: the queued evaluator resolves the binding and reports to succeed
        // or fail.
        Evaluator evaluator = new GetValueEvaluator(environment, this, succeed, fail);
        runnablequeue.add(evaluator);
    }

    @Override
    public int compareTo(Symbol symbol) {
        // Orders by name, while equals uses identity.
        return this.name.compareTo(symbol.getName());
    }

    @Override
    public int hashCode() {
        return this.hashcode;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity suffices because createSymbol hands out one instance per live name.
        return (obj == this);
    }

    @Override
    public String toString() {
        return this.externalname;
    }

    /**
     * Example: the name a"b becomes #.(intern "a\"b"), while foo is returned unchanged.
     */
    private static String getExternalName(String name) {

        if (!isSpecial(name)) {

            return name;
        }

        StringBuilder builder = new StringBuilder();

        builder.append("#.(intern \"");

        for (char c : name.toCharArray()) {

            if (c == '"') {

                builder.append("\\\"");
            }
            else {

                builder.append(c);
            }
        }

        builder.append("\")");

        return builder.toString();
    }

    /**
     * Only the space character is tested as whitespace; a tab does not make a name special.
     */
    private static boolean isSpecial(String name) {

        if (name.length() == 0) {

            return true;
        }

        char[] chars = name.toCharArray();

        char first = chars[0];
        if ((first >= '0') && (first <= '9')) {

            return true;
        }
        if (first == '"') {

            return true;
        }

        for (char c : chars) {

            if (c == 32) {    //32 == space

                return true;
            }
            if (c == '"') {

                return true;
            }
        }

        return false;
    }
}
