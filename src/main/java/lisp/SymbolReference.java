/*
 * Weak reference to a Symbol that keeps the symbol's name, so the registry can find and remove the
 * entry after the symbol is collected.
 */
package lisp;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class SymbolReference extends WeakReference<Symbol> {

    private final String name;

    SymbolReference(Symbol symbol, ReferenceQueue<? super Symbol> queue) {

        super(symbol, queue);
        this.name = symbol.getName();
    }

    public String getName() {

        return this.name;
    }
}
