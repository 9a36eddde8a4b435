/*
 * Keeps at most capacity elements in insertion order, dropping the oldest when an add goes over
 * the limit. removeIf takes out only the earliest element that matches and returns it, or null
 * when none matches or the list is empty.
 */
package lisp.circuit.net.mqtt;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.function.Predicate;

final class BoundedList<E> {

	private final LinkedList<E> list = new LinkedList<>();

	private final int capacity;

	BoundedList(final int capacity) {
		this.capacity = capacity;
	}

	public E removeIf(final Predicate<E> filter) {
		if (this.list.isEmpty())
			return null;
		final Iterator<E> iterator = this.list.iterator();
		while (iterator.hasNext()) {
			final E element = iterator.next();
			if (filter.test(element)) {
				iterator.remove();
				return element;
			}
		}
		return null;
	}

	public void add(final E element) {
		this.list.addLast(element);
		if (this.list.size() > this.capacity)
			this.list.removeFirst();
	}
}
