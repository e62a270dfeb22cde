package dradadex.adapters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keyed timers of an adapter: each key expires once at its time; a time event processor waits
 * in takeExpired for the next one.
 */
public class Timer {

	// Expiry time (System.currentTimeMillis) of each key
	private HashMap<Object, Long> expiries = new HashMap<Object, Long>();

	// Sets (or replaces) the timer of key and wakes a waiting takeExpired
	public synchronized void setTimer(Object key, long millisFromNow) {
		expiries.put(key, System.currentTimeMillis() + millisFromNow);
		notifyAll();
	}

	// Milliseconds left (0 when due), -1 when no timer is set under key
	public synchronized long getTimer(Object key) {
		Long t = expiries.get(key);
		if (t == null)
			return -1;
		return Math.max(0, t - System.currentTimeMillis());
	}

	public synchronized void clearTimer(Object key) {
		expiries.remove(key);
	}

	/**
	 * Removes and returns the key of one due timer, waiting until the earliest expiry but at
	 * most maxWaitMillis; null if none fell due in that time.
	 */
	public synchronized Object takeExpired(long maxWaitMillis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + maxWaitMillis;
		while (true) {
			long now = System.currentTimeMillis();
			Map.Entry<Object, Long> first = null;
			for (Iterator<Map.Entry<Object, Long>> i = expiries.entrySet().iterator(); i.hasNext();) {
				Map.Entry<Object, Long> e = i.next();
				if (first == null || e.getValue() < first.getValue())
					first = e;
			}
			if (first != null && first.getValue() <= now) {
				expiries.remove(first.getKey());
				return first.getKey();
			}
			if (now >= deadline)
				return null;
			long wake = deadline;
			if (first != null && first.getValue() < wake)
				wake = first.getValue();
			wait(wake - now);
		}
	}
}
