package dradadex.adapters;

import dradadex.I_Message;

/**
 * Thread of a UDP adapter that hands each message of its InputChannel to the callback, until
 * told to die.
 */
public class UDP_MsgProcessor implements Runnable {

	private UDP_UnicastAdapter adapter;
	private volatile boolean dying = false;
	private volatile boolean dead = false;

	public UDP_MsgProcessor(UDP_UnicastAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		try {
			while (!dying) {
				I_Message m = adapter.InputChannel.readMessage(200);
				if (m != null)
					adapter.Node.messageArrivedFromAdapter(m);
			}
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
