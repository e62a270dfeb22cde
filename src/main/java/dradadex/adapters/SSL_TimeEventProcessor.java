package dradadex.adapters;

/**
 * Thread of an SSL adapter that calls the callback's timerExpired for each timer that falls due,
 * until told to die.
 */
public class SSL_TimeEventProcessor extends AdapterThread {

	private SSL_UnicastAdapter adapter;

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
			reportDead(adapter.deathGuard);
		}
	}
}
