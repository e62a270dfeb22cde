package dradadex.adapters;

import java.util.Vector;

/**
 * Thread of an SSL adapter that closes outgoing connections idle longer than maxIdleTime and
 * those whose send has blocked longer than timeout, until told to die.
 */
public class SSLDeadlockMonitor extends AdapterThread {

	private SSL_UnicastAdapter adapter;
	private long maxIdleTime;
	private long timeout;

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
			reportDead(adapter.deathGuard);
		}
	}
}
