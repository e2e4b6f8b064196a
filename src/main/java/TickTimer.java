/**
 * TickTimer: is a thread-based timer used as a metronome.
 * Users can set the amount of time between each
 * <code>onTick()</code> callback by calling
 * <code>.setPeriod(newPeriod)</code>.
 */
public class TickTimer implements Runnable {
	/**
	 * Polls every sleepTime ms and fires onTick once per elapsed period. thenTime advances by
	 * whole periods, so a late wakeup catches up one tick per poll instead of drifting.
	 */
	private volatile boolean stopped = false;
	private int timePeriod = 100; // time between Ticks
	private int sleepTime = 10; // time between wakeups
	private int baseSleep = 10;

	// the number of wakeups between each tick
	private int rate = 1;

	TickListener callback = null;
	volatile Thread runThread = null;
	private volatile boolean isRunning = false;
	private long thenTime = 0;

	/**
	 * Creates a timer which delivers tick events to <code>recipient</code>
	 * and starts its thread.
	 */
	public TickTimer(TickListener recipient) {
		this.callback = recipient;
		runThread = new Thread(this);
		runThread.start();
	}

	public void run() {
		// Loops until stopThread() clears runThread; pause only slows polling to once a second.
		while (runThread != null) {
			try {
				Thread.sleep(sleepTime);
				tickCheck();
			} catch (Exception e) {
				System.out.println("\n\n Error running MIDlet (sgTimer)!!!\n");
			}
		}
	}

	private void tickCheck() {
		if (thenTime <= (System.currentTimeMillis() - timePeriod)) {
			thenTime += timePeriod;
			tick();
		}
	}

	private void tick() {
		if (isRunning) {
			callback.onTick();
		}
	}

	public synchronized void stopThread() {
		runThread = null;
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Activates this TickTimer.
	 */
	public synchronized void start() {
		thenTime = System.currentTimeMillis();
		sleepTime = baseSleep;
		isRunning = true;
	}

	/**
	 * Deactivates the TickTimer, pausing the Tick
	 * messages until the next call to <code>.start()</code>
	 */
	public synchronized void pause() {
		isRunning = false;
		sleepTime = 1000;
	}

	/**
	 * Causes the Tick to happen every <code>n</code> milliseconds
	 */
	public void setPeriod(int n) {
		timePeriod = n;
		recomputeSleep();
	}

	/**
	 * A rate above 10 polls every rate ms, rate 1 every 10 ms, otherwise a tenth of the period,
	 * 100 giving 10 ms. The value is kept in baseSleep so start() restores it after a pause.
	 */
	private void recomputeSleep() {
		if (rate > 10) {
			sleepTime = rate;
		} else if (rate == 1) {
			sleepTime = 10;
		} else {
			sleepTime = timePeriod / 10;
		}
		baseSleep = sleepTime;
		if (!isRunning) {
			sleepTime = 1000;
		}
	}
}
