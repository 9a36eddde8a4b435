/*
 * Hands out packet ids from 1 to 65535 in turn and records each until it is freed; both methods
 * are synchronized, so concurrent callers can share one instance.
 */
package lisp.circuit.net.mqtt;

import java.util.HashSet;

final class PacketIdFactory {

	private final HashSet<Integer> ids = new HashSet<>();

	private int nextid;

	public synchronized Integer create() {
		// ids must fit into two bytes on the wire
		if (this.nextid == 0 || this.nextid >= 65535) {
			this.nextid = 1;
		} else {
			++this.nextid;
		}
		final Integer id = Integer.valueOf(this.nextid);
		final boolean added = this.ids.add(id);
		if (!added)
			throw new IllegalStateException("duplicate id");
		return id;
	}

	public synchronized void free(final Integer id) {
		this.ids.remove(id);
	}
}
