package dradadex.adapters;

/**
 * Thread of an SSL adapter that calls the callback's timerExpired for each timer that falls due,
 * until told to die.
 */
public class SSL_TimeEventProcessor implements Runnable {

	private SSL_UnicastAdapter adapter;
	private volatile boolean dying = false;
	private volatile boolean dead = false;

	public SSL_TimeEventProcessor(SSL_UnicastAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		try {
			while (!dying) {
				Object key = adapter.IP_Timer.takeExpired(200);
				if (key != null)
					adapter.callback.timerExpired(key);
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
