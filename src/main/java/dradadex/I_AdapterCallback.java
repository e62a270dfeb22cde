package dradadex;

/**
 * Handed in by an adapter's caller: turns received bytes back into messages and takes the
 * messages and timer expiries that the adapter delivers.
 */
public interface I_AdapterCallback {

	/** @param data the bytes of exactly one received message */
	I_Message restoreMessage(byte[] data);

	void messageArrivedFromAdapter(I_Message m);

	void timerExpired(Object key);
}
