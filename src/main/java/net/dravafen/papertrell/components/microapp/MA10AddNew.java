/*
 * Lets the user enter a title, an h:m:s value and, for an alarm, a d/m/y date, and checks them. It
 * then inserts one row into the MA10 table through a DBProcessor that is opened and closed for
 * that insert. A timer row starts with status 0 and moment 0. An alarm row starts with status 1
 * and its moment in milliseconds, and an AlarmManager broadcast to Ma10AlarmReceiver is then
 * scheduled for it. setOrStopAlarm is shared with TimerRemiderData, and the last saved date and
 * time stay readable through the static getters.
 */
package net.dravafen.papertrell.components.microapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.UUID;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.Utils;

/**
 * Adds a timer (extra selectedTabValue 1) or an alarm (2) to the MA10 table and schedules the
 * alarm; also schedules and cancels the alarms of every MA10 row.
 */
public class MA10AddNew extends Activity {

	private static final String TAG = "MA10AddNew";

	private static String alarmDate = "";
	private static String alarmTime = "";

	private boolean isAlarm;
	private EditText etTitle, etHours, etMinutes, etSeconds, etDay, etMonth,
			etYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ma10_add_new);
		// A missing extra counts as a timer.
		isAlarm = getIntent().getIntExtra("selectedTabValue",
				MA10.BTN_TIMER_ID) == MA10.BTN_ALARM_ID;
		etTitle = findViewById(R.id.etTitle);
		etHours = findViewById(R.id.etHours);
		etMinutes = findViewById(R.id.etMinutes);
		etSeconds = findViewById(R.id.etSeconds);
		etDay = findViewById(R.id.etDay);
		etMonth = findViewById(R.id.etMonth);
		etYear = findViewById(R.id.etYear);
		findViewById(R.id.llDate).setVisibility(
				isAlarm ? View.VISIBLE : View.GONE);
		Button btnSave = findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String title = text(etTitle);
		// Fields are trimmed first, so a title of only spaces is refused.
		if (title.length() == 0) {
			Utils.showToast(this, "Please enter a title");
			return;
		}
		String interval = text(etHours) + ":" + text(etMinutes) + ":" + text(etSeconds);
		String date = isAlarm ? text(etDay) + "/" + text(etMonth) + "/" + text(etYear) : "";
		// Only the digit groups are checked, not their ranges, so 0:75:0 passes.
		if (!interval.matches("\\d+:\\d+:\\d+") || (isAlarm && !date.matches("\\d+/\\d+/\\d+"))) {
			Utils.showToast(this, "Please enter the time and date as numbers");
			return;
		}
		// The alarm moment comes from MA10's conversion of the date and the h:m:s text. A timer
		// stores 0.
		long moment = isAlarm ? new MA10().convertDateTimeFormatToMillis(date, interval) : 0;
		String id = UUID.randomUUID().toString();
		DBProcessor db = new DBProcessor(this, 1);
		// Values are bound rather than spliced into the SQL. The title is stored URL-encoded and
		// TimeRemaining is stored empty.
		boolean inserted = db.executeDBManagement("INSERT INTO '"
				+ MA10.MA10_TABLE_NAME
				+ "' (Id,Title,Interval,StartTime,EndTime,Type,PapertrellInternalLink,EventIdentifier,Status,TimeRemaining) VALUES (?,?,?,?,?,?,?,?,?,?)",
				id, Encoder.utf8Encode(title), interval, "0",
				String.valueOf(moment),
				isAlarm ? MA10.TYPE_ALARM : MA10.TYPE_TIMER, "", "",
				isAlarm ? 1 : 0, "");
		// The connection is closed before the result is checked, so it is released on both the
		// success and failure paths.
		db.closeDB();
		if (!inserted) {
			CustomLog.writeCustomLog("MA10AddNew save failed for " + id);
			Utils.showToast(this, "Could not save");
			return;
		}
		Utils.Logv(TAG, "saved " + id + " " + interval + " " + date);
		// These are kept only after a successful insert.
		alarmDate = date;
		alarmTime = interval;
		if (isAlarm) {
			setOrStopAlarm(false, this, id, moment, title, interval,
					MA10.TYPE_ALARM, false);
		}
		setResult(RESULT_OK);
		finish();
	}

	private static String text(EditText editText) {
		return editText.getText().toString().trim();
	}

	public static String getAlarmDate() {
		return alarmDate;
	}

	public static String getAlarmTime() {
		return alarmTime;
	}

	/**
	 * Cancels the alarm of the row id when stop is true; otherwise sets it for time if that is
	 * still ahead.
	 */
	public static void setOrStopAlarm(boolean b, Context context, String id,
			long time, String title, String interval, String type,
			boolean stop) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, Ma10AlarmReceiver.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("interval", interval);
		intent.putExtra("type", type);
		// The request code is the id's hash, and FLAG_UPDATE_CURRENT replaces the extras. Setting
		// the same id again therefore reschedules one alarm, and a cancel with empty extras still
		// matches it, since extras are not part of the match.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
		if (stop) {
			Utils.Logv(TAG, "alarm cancelled " + id);
			alarmManager.cancel(pendingIntent);
		} else if (time > System.currentTimeMillis()) {
			Utils.Logv(TAG, "alarm set " + id + " at " + time);
			alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
		}
	}
}
