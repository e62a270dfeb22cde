package dradadex.adapters;

/**
 * Thread of a UDP adapter that calls the callback's timerExpired for each timer that falls due,
 * until told to die.
 */
public class UDP_TimeEventProcessor extends AdapterThread {

	private UDP_UnicastAdapter adapter;

	public UDP_TimeEventProcessor(UDP_UnicastAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		try {
			while (!dying) {
				Object key = adapter.UDP_Timer.takeExpired(200);
				if (key != null)
					adapter.Node.timerExpired(key);
			}
		} catch (InterruptedException e) {
		} finally {
			reportDead(adapter.deathGuard);
		}
	}
}
