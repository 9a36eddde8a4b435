/*
 * Holds values through weak references, so listed objects can still be garbage collected. Cleared
 * references are pruned whenever addIfNew or the iterator walks past them. size counts references
 * not yet pruned, so it can exceed the number of live values.
 */
package lisp.trait;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/** a list of weak references to objects */
final class ListOfReference<V> implements Iterable<V> {
	private final LinkedList<WeakReference<V>> references;

	public ListOfReference() {
		this.references = new LinkedList<>();
	}

	public void add(V value) {
		WeakReference<V> reference = new WeakReference<>(value);
		references.addLast(reference);
	}

	/**
	 * Membership is by identity. The scan stops at the first match, so only cleared references
	 * before it are pruned.
	 */
	public void addIfNew(V value1) {
		Iterator<WeakReference<V>> iterator = references.iterator();
		while (iterator.hasNext()) {
			WeakReference<V> reference = iterator.next();
			V value2 = reference.get();
			if (value2 == null) {
				iterator.remove();
			}
			if (value1 == value2) {
				return;
			}
		}
		add(value1);
	}

	@Override
	public Iterator<V> iterator() {
		return new ReferenceIterator(references.iterator());
	}

	public int size() {
		return references.size();
	}

	private class ReferenceIterator implements Iterator<V> {
		private final Iterator<WeakReference<V>> iterator;
		private V value;

		private ReferenceIterator(Iterator<WeakReference<V>> iterator) {
			this.iterator = iterator;
		}

		@Override
		public boolean hasNext() {
			while (iterator.hasNext()) {
				WeakReference<V> reference = iterator.next();
				value = reference.get();
				if (value != null) {
					return true;
				}

				iterator.remove();
			}

			return false;
		}

		@Override
		public V next() {
			if (value == null) {
				throw new IllegalStateException();
			}

			return value;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
