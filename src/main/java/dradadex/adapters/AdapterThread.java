package dradadex.adapters;

/**
 * A worker thread of an adapter: runs until told to die, then reports dead to the adapter's
 * deathGuard, on which Stop waits.
 */
abstract class AdapterThread implements Runnable {

	protected volatile boolean dying = false;
	private volatile boolean dead = false;

	public void die() { dying = true; }

	public boolean isDead() { return dead; }

	// Tells the adapter's Stop that this thread has ended
	protected void reportDead(Object deathGuard) {
		synchronized (deathGuard) {
			dead = true;
			deathGuard.notifyAll();
		}
	}
}
