/*
 * Starts, resets, force-stops and pauses one CountDownTimer per row id, as chosen by the extras of
 * each start command. The timers live in static maps, so a later command for the same id finds the
 * running timer. Each tick stores the time left and broadcasts it as hh:mm:ss. On finish, the row
 * is marked done in the table before the finish event is sent.
 */
package net.dravafen.papertrell.components.microapp;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.Utils;

/**
 * Runs the MA10 countdowns on the main thread and reports them by broadcast: eventtype 1 start,
 * 2 tick, 3 finish, 4 pause, 5 reset.
 */
public class Ma10IntentService extends Service {

	private static final String TAG = "Ma10IntentService";
	static final String ACTION_TIMER = "net.dravafen.papertrell.timer.receiver";

	public static HashMap<String, CountDownTimer> mapRunningTimer = new HashMap<String, CountDownTimer>();
	private static HashMap<String, Long> mapMillisLeft = new HashMap<String, Long>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String id = intent.getStringExtra("id");
		String tableName = intent.getStringExtra("tableName");
		// An interval extra means start, or reset when isReset is set. With neither interval nor
		// forceStopOnly, a running id is paused and its last ticked time is reported. A command
		// for an id that is not running does nothing.
		if (intent.hasExtra("interval")) {
			if (intent.getBooleanExtra("isReset", false)) {
				stopTimer(id);
				sendEvent(id, 5);
			} else {
				startTimer(id, intent.getLongExtra("interval", 0), tableName);
			}
		} else if (intent.getBooleanExtra("forceStopOnly", false)) {
			stopTimer(id);
		} else if (mapRunningTimer.containsKey(id)) {
			// Read before stopTimer removes it. Until the first tick it holds the full interval.
			long millisLeft = mapMillisLeft.get(id);
			stopTimer(id);
			Intent paused = eventIntent(id, 4);
			paused.putExtra("timeRemainingForResume", millisLeft);
			sendBroadcast(paused);
		}
		return START_NOT_STICKY;
	}

	private void startTimer(final String id, long interval,
			final String tableName) {
		// Starting an id again cancels its old countdown first, so one id never has two timers.
		stopTimer(id);
		Utils.Logv(TAG, "start " + id + " for " + interval);
		CountDownTimer timer = new CountDownTimer(interval, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mapMillisLeft.put(id, millisUntilFinished);
				Intent tick = eventIntent(id, 2);
				tick.putExtra("count", MA10Adapter.formatMillis(millisUntilFinished));
				sendBroadcast(tick);
			}

			@Override
			public void onFinish() {
				mapRunningTimer.remove(id);
				mapMillisLeft.remove(id);
				DBProcessor db = new DBProcessor(Ma10IntentService.this, 1);
				// tableName comes from the start command and is spliced into the SQL, while the id
				// is bound.
				if (!db.executeDBManagement("update " + tableName
						+ " set Status=2,TimeRemaining='0' WHERE Id=?", id)) {
					CustomLog.writeCustomLog("Ma10IntentService finish update failed for " + id);
				}
				db.closeDB();
				sendEvent(id, 3);
			}
		};
		mapRunningTimer.put(id, timer);
		mapMillisLeft.put(id, interval);
		timer.start();
		Intent started = eventIntent(id, 1);
		// The wall-clock end of the countdown, for example now plus 60000 ms for a one-minute
		// timer.
		started.putExtra("endTimeValue", System.currentTimeMillis() + interval);
		sendBroadcast(started);
	}

	private void stopTimer(String id) {
		CountDownTimer timer = mapRunningTimer.remove(id);
		mapMillisLeft.remove(id);
		if (timer != null) {
			Utils.Logv(TAG, "stop " + id);
			timer.cancel();
		}
	}

	private Intent eventIntent(String id, int eventType) {
		Intent intent = new Intent(ACTION_TIMER);
		intent.putExtra("id", id);
		intent.putExtra("eventtype", eventType);
		return intent;
	}

	private void sendEvent(String id, int eventType) {
		sendBroadcast(eventIntent(id, eventType));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
