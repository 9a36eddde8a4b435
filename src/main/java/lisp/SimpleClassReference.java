/*
 * Weak reference to a SimpleClass, so the referent can still be collected.
 */
package lisp;

import java.lang.ref.WeakReference;

final class SimpleClassReference extends WeakReference<SimpleClass> {
    SimpleClassReference(SimpleClass simpleclass) {
        super(simpleclass);
    }
}
