package com.cyrelor.utils.entities;

import android.os.SystemClock;

/**
 * The time worked on a request, pauses left out, as the server counted it when it answered.
 */
public class TotalTime {
	/** Seconds worked until the answer. */
	public long TimeSpent;
	/** Whether the work was paused then, so the time stands still. */
	public boolean IsPaused;
	private transient long receivedAt = SystemClock.elapsedRealtime();

	/**
	 * The time worked until now: the server's count, plus the time since it came while the work
	 * goes on.
	 */
	public long getTotalTimeInMillis() {
		return TimeSpent * 1000 + (IsPaused ? 0 : SystemClock.elapsedRealtime() - receivedAt);
	}
}
