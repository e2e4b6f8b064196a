/**
 * Classes which implement this method may be used as a callback for
 * TickTimer objects.
 */
public interface TickListener {
	/**
	 * Called on each tick while the timer is running.
	 */
	public void onTick();
}
