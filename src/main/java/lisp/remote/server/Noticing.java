/*
 * Daemon thread that keeps asking the server's protocol for remote places until the server stops,
 * stamping each place it finds with the current time. getPlaces reports the places seen within the
 * protocol's expiry interval, sorted, and drops older entries. A fair read-write lock guards the
 * shared timestamp map between this thread and callers of getPlaces.
 */
package lisp.remote.server;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

import lisp.Place;
import lisp.remote.protocol.Protocol;

final class Noticing extends Thread {
	private final static Logger logger = Logger.getLogger(Server.class.getName());

	private final Server server;
	private final ReentrantReadWriteLock readwritelock;
	private final HashMap<Place, Long> timestampsbyplace;

	/** constructor */
	public Noticing(Server server) {
		this.server = server;
		this.readwritelock = new ReentrantReadWriteLock(true);
		this.timestampsbyplace = new HashMap<>();
		setDaemon(true);
		setName("noticing");
	}

	@Override
	public void run() {
		while (!server.isStopped()) {
			Place place = notice();
			// nothing noticed or some transient error has occurred
			if (place == null) {
				// A null place or a failure just starts the next attempt; the loop ends only
				// through server.isStopped.
				continue;
			}

			register(place);
		}
	}

	/** attempts once to notice a remote server */
	private Place notice() {
		try {
			Protocol protocol = server.getProtocol();
			Place place = protocol.notice();
			if (place == null) {
				return null;
			}

			logger.info("noticed "+place.getName());
			return place;
		} catch (Exception e) {
			logger.warning("cannot notice: "+e.getMessage());
			return null;
		}
	}

	/** registers the given place in this noticing */
	private void register(Place place) {
		Lock writelock = readwritelock.writeLock();
		writelock.lock();
		try {
			Long timestamp = System.currentTimeMillis();
			// Noticing a place again overwrites its timestamp, which renews it.
			timestampsbyplace.put(place, timestamp);
		} finally {
			writelock.unlock();
		}
	}

	/** returns a sorted list of the remote places that have been noticed recently */
	public LinkedList<Place> getPlaces() {
		Protocol protocol = server.getProtocol();
		LinkedList<Place> active = new LinkedList<>();
		LinkedList<Place> stale = new LinkedList<>();
		Lock readlock = readwritelock.readLock();
		readlock.lock();
		try {
			long now = System.currentTimeMillis();
			for (Map.Entry<Place, Long> entry : timestampsbyplace.entrySet()) {
				Place place = entry.getKey();
				long then = entry.getValue();
				long elapsed = now - then;
				// An elapsed time equal to the interval still counts as active. With an interval
				// of 1000 ms, a place stamped 1500 ms ago is stale.
				if (elapsed > protocol.getExpiryInterval()) {
					stale.addLast(place);
				} else {
					active.addLast(place);
				}
			}
		} finally {
			readlock.unlock();
		}
		// The read lock is released first because a ReentrantReadWriteLock cannot upgrade a held
		// read lock to a write lock.
		if (!stale.isEmpty()) {
			Lock writelock = readwritelock.writeLock();
			writelock.lock();
			try {
				for (Place place : stale) {
					// A place noticed again since the read lock was released stays.
					Long then = timestampsbyplace.get(place);
					if (then != null && System.currentTimeMillis() - then > protocol.getExpiryInterval())
						timestampsbyplace.remove(place);
				}
			} finally {
				writelock.unlock();
			}
		}

		// Sorting needs Place to be comparable; stale places are left out of the result.
		Collections.sort(active);
		return active;
	}
}
