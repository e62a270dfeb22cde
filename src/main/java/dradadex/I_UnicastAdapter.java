package dradadex;

/**
 * An adapter that sends and receives unicast messages and keeps timers for its caller.
 */
public interface I_UnicastAdapter extends I_Stats {

	void setCallback(I_AdapterCallback callback);

	void Start();

	void Stop();

	void startTimer();

	void stopTimer();

	void setTimer(Object key, long timeout);

	long getTimer(Object key);

	void clearTimer(Object key);

	long getCurrentTime();

	void sendUnicastMessage(I_NetworkAddress dest, I_Message m);

	I_PhysicalAddress createPhysicalAddress(byte[] data, int offset);

	I_PhysicalAddress createPhysicalAddress(String addrString);

	I_PhysicalAddress createPhysicalAddress();

	int getPhysicalAddressSize();

	I_UnderlayAddress createUnderlayAddress(byte[] data, int offset);

	I_UnderlayAddress createUnderlayAddress(String addrString);

	I_UnderlayAddress createUnderlayAddress();

	int getUnderlayAddressSize();

	/** The local port, as a decimal string, that a paired node adapter puts in its address. */
	Object getInfo();

	/** Takes a new socket, or an "address:port" string to open one on. */
	boolean Reset(Object item);
}
