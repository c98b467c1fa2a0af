/*
 * Keeps a deadline on the elapsedRealtime clock, and a Runnable on the main-thread Handler that
 * recomputes the remainder from it, renders it and reposts itself each second until it reaches
 * zero. setTimes loads the remainder, start fixes the deadline, and detaching from the window
 * stops the ticks.
 */
package com.user.dogoingforgoods.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A countdown shown as HH:MM:SS (MM:SS after setUi), ticking each second on the main thread;
 * the listener's timeEnd is called once when it reaches zero.
 */
public class TimeTextView extends TextView {

	public interface ClockListener {
		void timeEnd();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long times;
	private long endTime;
	private boolean run;
	private boolean shortUi;
	private ClockListener clockListener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Recomputing from endTime stops late ticks from adding up to drift, and
			// elapsedRealtime ignores wall-clock changes.
			times = Math.max(endTime - SystemClock.elapsedRealtime(), 0);
			show();
			if (times == 0) {
				run = false;
				if (clockListener != null) {
					clockListener.timeEnd();
				}
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * While running, the next tick overwrites times from endTime, so a new value only counts from
	 * the next start.
	 */
	public void setTimes(long millis) {
		times = millis;
		show();
	}

	public void start() {
		if (run) {
			return;
		}
		run = true;
		endTime = SystemClock.elapsedRealtime() + times;
		handler.removeCallbacks(tick);
		show();
		// The first tick comes after min(1000, times): with 400 ms left it ends at 400 ms, and
		// zero or a negative value fires at once.
		handler.postDelayed(tick, Math.min(1000, Math.max(times, 0)));
	}

	public boolean isRun() {
		return run;
	}

	/** Minutes and seconds only, for the short selection countdown. */
	public void setUi() {
		shortUi = true;
		show();
	}

	public void setClockListener(ClockListener clockListener) {
		this.clockListener = clockListener;
	}

	private void show() {
		// Rounds up to whole seconds: 1500 ms shows 2 s, 1 ms shows 1, and only 0 shows zero. In
		// the hours form 3725 s is 01:02:05; the short form lets minutes pass 59, so 3725 s is
		// 62:05.
		long s = (times + 999) / 1000;
		if (shortUi) {
			setText(String.format("%02d:%02d", s / 60, s % 60));
		} else {
			setText(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(tick);
		run = false;
	}
}
