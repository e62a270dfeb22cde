package dradadex.adapters;

import dradadex.I_Message;

/**
 * Thread of a UDP adapter that hands each message of its InputChannel to the callback, until
 * told to die.
 */
public class UDP_MsgProcessor extends AdapterThread {

	private UDP_UnicastAdapter adapter;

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
			reportDead(adapter.deathGuard);
		}
	}
}
