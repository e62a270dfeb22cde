package dradadex.adapters;

import java.util.Vector;

/**
 * Thread of an SSL adapter that closes outgoing connections idle longer than maxIdleTime and
 * those whose send has blocked longer than timeout, until told to die.
 */
public class SSLDeadlockMonitor implements Runnable {

	private SSL_UnicastAdapter adapter;
	private long maxIdleTime;
	private long timeout;
	private volatile boolean dying = false;
	private volatile boolean dead = false;

	public SSLDeadlockMonitor(SSL_UnicastAdapter adapter, long maxIdleTime, long timeout) {
		this.adapter = adapter;
		this.maxIdleTime = maxIdleTime;
		this.timeout = timeout;
	}

	public void run() {
		try {
			while (!dying) {
				Thread.sleep(200);
				Vector all;
				synchronized (adapter.outgoings) {
					all = new Vector(adapter.outgoings.values());
				}
				long now = System.currentTimeMillis();
				for (int i = 0; i < all.size(); i++) {
					OutgoingSSLSocketObject o = (OutgoingSSLSocketObject) all.elementAt(i);
					long started = o.sendStart;
					if (started != 0 ? now - started > timeout : now - o.lastUse > maxIdleTime)
						o.close();
				}
			}
		} catch (InterruptedException e) {
		} finally {
			// Tell the adapter's Stop that this thread has ended
			synchronized (adapter.deathGuard) {
				dead = true;
				adapter.deathGuard.notifyAll();
			}
		}
	}

	public void die() { dying = true; }

	public boolean isDead() { return dead; }
}
