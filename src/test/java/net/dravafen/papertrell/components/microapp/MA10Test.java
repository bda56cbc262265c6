/*
 * Exercises the reminders screen MA10 under Robolectric. Each test writes a sample instance
 * through SampleBook, opens MA10 by a link, then acts through list rows, buttons, dialogs and
 * broadcasts. Service work is fed by hand: relay gives Ma10IntentService the last intent MA10
 * started it with, and idle drains the main looper so posted work runs. Results are read from the
 * instance table through SampleBook.column and from the shadow alarm manager, toasts and content
 * resolver. SampleBook.write clears the static mapRunningTimer, so a timer left running by one
 * test does not carry over.
 */
package net.dravafen.papertrell.components.microapp;

import static net.dravafen.papertrell.components.microapp.SampleBook.addLink;
import static net.dravafen.papertrell.components.microapp.SampleBook.app;
import static net.dravafen.papertrell.components.microapp.SampleBook.column;
import static net.dravafen.papertrell.components.microapp.SampleBook.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.dravafen.papertrell.utils.NavigateToComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * The reminders screen's jobs, driven through its views, the service and the alarm clock.
 */
@RunWith(RobolectricTestRunner.class)
public class MA10Test {

	/**
	 * A five-second timer with no date and no link; item titles it "T " + id, which is what the
	 * rows show.
	 */
	private static final String TIMER = item("t1", "timer", "00:00:05", "", false, "");
	/**
	 * Set for 08:00 on 1/1/2100, so the alarm lies in the future and adding it schedules it.
	 */
	private static final String ALARM = item("a1", "alarm", "08:00:00", "1/1/2100", false, "");

	private static ListView list(MA10 ma10) {
		return ma10.findViewById(R.id.lvContent);
	}

	private static View row(MA10 ma10, int position) {
		// A fresh row is built from the adapter on each call, so it shows the adapter's current
		// data even if the ListView has not laid itself out again.
		return list(ma10).getAdapter().getView(position, null, list(ma10));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void click(MA10 ma10, int position, int buttonId) {
		row(ma10, position).findViewById(buttonId).performClick();
		// Handlers posted by the click run before the test reads any state.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the service the intent that MA10 last started it with. */
	private static void relay(Ma10IntentService service) {
		// Robolectric only records started services, so onStartCommand is called by hand with
		// flags 0 and startId 1.
		service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 1);
		idle();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void tabsSwitchBetweenTimersAndAlarms() throws Exception {
		MA10 ma10 = SampleBook.open(addLink("tabs", "[" + TIMER + "," + ALARM + "]"));
		// Both reminders are stored, but each tab lists only its own type, one row each.
		assertEquals("the timer tab is shown first", 1, list(ma10).getAdapter().getCount());
		ma10.findViewById(MA10.BTN_ALARM_ID).performClick();
		idle();
		assertEquals(1, list(ma10).getAdapter().getCount());
		assertEquals("T a1", text(row(ma10, 0), R.id.tvItemTitle));
		ma10.findViewById(MA10.BTN_TIMER_ID).performClick();
		idle();
		assertEquals(1, list(ma10).getAdapter().getCount());
		assertEquals("T t1", text(row(ma10, 0), R.id.tvItemTitle));
	}

	@Test
	public void addButtonSavesTimerOnAddScreen() throws Exception {
		MA10 ma10 = SampleBook.open("MA10/add");
		ma10.findViewById(R.id.btnAddNew).performClick();
		Intent addIntent = shadowOf(ma10).getNextStartedActivityForResult().intent;
		assertEquals(MA10.BTN_TIMER_ID, addIntent.getIntExtra("selectedTabValue", 0));
		MA10AddNew addNew = Robolectric.buildActivity(MA10AddNew.class, addIntent).setup().get();
		((EditText) addNew.findViewById(R.id.etHours)).setText("0");
		((EditText) addNew.findViewById(R.id.etMinutes)).setText("5");
		((EditText) addNew.findViewById(R.id.etSeconds)).setText("0");
		addNew.findViewById(R.id.btnSave).performClick();
		idle();
		assertFalse("an empty title is refused", addNew.isFinishing());

		((EditText) addNew.findViewById(R.id.etTitle)).setText("Tea & cake");
		addNew.findViewById(R.id.btnSave).performClick();
		assertTrue(addNew.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(addNew).getResultCode());
		shadowOf(ma10).receiveResult(addIntent, Activity.RESULT_OK, null);
		assertEquals("Tea & cake", text(row(ma10, 0), R.id.tvItemTitle));
		assertEquals("0:5:0", text(row(ma10, 0), R.id.tvItemTime));
	}

	@Test
	public void timerStartsTicksPausesResumesResetsAndFinishes() throws Exception {
		MA10 ma10 = SampleBook.open(addLink("timer", "[" + TIMER + "]"));
		Ma10IntentService service = Robolectric.setupService(Ma10IntentService.class);
		click(ma10, 0, R.id.btnItemMain);
		relay(service);
		assertEquals("1", column("Status", "t1"));
		// 2.1 s of looper time leaves 2.9 s of the five-second timer, which the row shows as
		// 00:00:03.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("00:00:03", text(row(ma10, 0), R.id.tvItemTime));

		click(ma10, 0, R.id.btnItemMain);
		// Until the service has handled the pause, the button still reads Pause; it turns to
		// Resume only after relay.
		assertEquals("Pause", ((Button) row(ma10, 0).findViewById(R.id.btnItemMain)).getText().toString());
		relay(service);
		assertEquals("0", column("Status", "t1"));
		// Milliseconds left after the pause; about 2.9 s remained, and the 1 to 4 s window allows
		// for tick timing.
		long left = Long.parseLong(column("TimeRemaining", "t1"));
		assertTrue(left > 1000 && left < 4000);
		assertEquals("Resume", ((Button) row(ma10, 0).findViewById(R.id.btnItemMain)).getText().toString());

		click(ma10, 0, R.id.btnItemMain);
		// Peeking leaves the intent queued for relay; the resume restarts the timer with the saved
		// remainder as its interval.
		Intent resume = shadowOf(app()).peekNextStartedService();
		assertEquals(left, resume.getLongExtra("interval", 0));
		relay(service);
		click(ma10, 0, R.id.btnItemReset);
		relay(service);
		assertEquals("Start", ((Button) row(ma10, 0).findViewById(R.id.btnItemMain)).getText().toString());
		// Reset puts the button back to Start and removes the timer from the service's map of
		// running timers.
		assertTrue(Ma10IntentService.mapRunningTimer.isEmpty());

		click(ma10, 0, R.id.btnItemMain);
		relay(service);
		// Six seconds outlast the five-second timer, so it runs out and its Status becomes 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("2", column("Status", "t1"));
	}

	@Test
	public void alarmGoesOffAndTurnsOnAndOff() throws Exception {
		MA10 ma10 = SampleBook.open(addLink("alarm", "[" + ALARM + "]") + "&remindertype=alarm");
		assertNull("an armed alarm is not resumed as a timer", shadowOf(app()).getNextStartedService());
		// Fires the alarm scheduled when the link added it; the toast carries the item's title,
		// and the row's time ends in Done.
		alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
		idle();
		assertEquals("T a1", ShadowToast.getTextOfLatestToast());
		assertTrue(text(row(ma10, 0), R.id.tvItemTime).endsWith("Done"));

		// The main button toggles the alarm: the first press sets Status 1 and schedules it, the
		// second sets Status 0 and cancels it.
		click(ma10, 0, R.id.btnItemMain);
		assertEquals("1", column("Status", "a1"));
		assertEquals(1, alarms().getScheduledAlarms().size());
		click(ma10, 0, R.id.btnItemMain);
		assertEquals("0", column("Status", "a1"));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void unconfiguredOrRecreatedScreenStartsAndCloses() throws Exception {
		// Only the "configured" file is written, so the "unconfigured" instance has no properties,
		// yet the screen still shows its tab buttons.
		SampleBook.write("configured");
		NavigateToComponent.getInstance().navigateToComponent(app(), "MA10/unconfigured", false, null);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		MA10 ma10 = Robolectric.buildActivity(MA10.class, intent).setup().get();
		assertEquals(View.VISIBLE, ma10.findViewById(MA10.BTN_TIMER_ID).getVisibility());
		// Creating with a saved Bundle stands for a recreated screen; the test only needs create
		// and destroy not to throw.
		Robolectric.buildActivity(MA10.class, intent).create(new Bundle()).destroy();
	}

	@Test
	public void itemIsDeletedAfterYes() throws Exception {
		MA10 ma10 = SampleBook.open(addLink("delete", "[" + TIMER + "]"));
		click(ma10, 0, R.id.btnItemDelete);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps the row in the table; the positive one removes both the row
		// and its list entry.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("t1", column("Id", "t1"));
		click(ma10, 0, R.id.btnItemDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(column("Id", "t1"));
		assertEquals(0, list(ma10).getAdapter().getCount());
	}

	@Test
	public void rowClickOpensItsLink() throws Exception {
		// p's link has the papertrell scheme and a query, while q's is bare.
		MA10 ma10 = SampleBook.open(addLink("links", "[" + item("p", "timer", "0:0:1", "", false,
				"papertrell://MA10/web?remindertype=alarm") + "," + item("q", "timer", "0:0:1", "", false, "MA10/plain")
				+ "]"));
		list(ma10).performItemClick(row(ma10, 0), 0, 0);
		Intent web = shadowOf(app()).getNextStartedActivity();
		// The scheme is dropped from contextKey, and the query pair also arrives as an extra of
		// its own.
		assertEquals("MA10/web?remindertype=alarm", SampleBook.extras(web).get("contextKey"));
		assertEquals("alarm", SampleBook.extras(web).get("remindertype"));
		list(ma10).performItemClick(row(ma10, 1), 1, 1);
		// The bare link is started only once the main looper runs, so idle comes before it is
		// read.
		idle();
		assertEquals("MA10/plain", SampleBook.extras(shadowOf(app()).getNextStartedActivity()).get("contextKey"));
	}

	@Test
	public void addReminderLinkStoresGoodItemsAndStartsStartNowTimers() throws Exception {
		// With no time field this item is not stored, while the others in the same array still
		// are.
		String bad = "{\"id\":\"bad\",\"title\":\"no time\",\"type\":\"timer\"}";
		SampleBook.open(addLink("batch", "[" + item("now", "timer", "00:01:00", "", true, "") + "," + bad + ","
				+ ALARM + "]"));
		assertEquals("now", column("Id", "now"));
		assertEquals("a1", column("Id", "a1"));
		assertNull(column("Id", "bad"));
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals("now", started.getStringExtra("id"));
		// 00:01:00 is 60,000 ms, and startNow true makes the link start the service for this timer
		// at once.
		assertEquals(60000, started.getLongExtra("interval", 0));
		assertTrue(Long.parseLong(column("EndTime", "a1")) > System.currentTimeMillis());
		ShadowContentResolver calendar = shadowOf(app().getContentResolver());
		// Adding the alarm makes one calendar delete, and the second insert is its event, with
		// DTSTART equal to its EndTime and this app's package.
		assertEquals(1, calendar.getDeleteStatements().size());
		ContentValues event = calendar.getInsertStatements().get(1).getContentValues();
		assertEquals(column("EndTime", "a1"), event.getAsString(Events.DTSTART));
		assertEquals(app().getPackageName(), event.getAsString(Events.CUSTOM_APP_PACKAGE));
	}

	@Test
	public void clearDataRemovesListedIdsOrTheWholeTable() throws Exception {
		SampleBook.open(addLink("clear", "[" + TIMER + "," + ALARM + "]"));
		// The param is a URL-encoded JSON list of ids; only a1 goes, and its alarm is cancelled.
		SampleBook.open("MA10/clear?method=cleardata&param=" + java.net.URLEncoder.encode("[{\"id\":\"a1\"}]", "UTF-8"));
		assertNull(column("Id", "a1"));
		assertEquals("t1", column("Id", "t1"));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// With no param, the whole table is emptied and the list shows nothing.
		MA10 cleared = SampleBook.open("MA10/clear?method=cleardata");
		assertNull(column("Id", "t1"));
		assertEquals(0, list(cleared).getAdapter().getCount());
	}

	@Test
	public void executeInComponentAddsWithoutTheScreen() throws Exception {
		SampleBook.write("silent");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		java.util.HashMap<String, Object> map = new java.util.HashMap<String, Object>();
		map.put("method", "addreminder");
		map.put("parameters", "[" + ALARM + "]");
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putSerializable("hashMapExtra", map);
		// Runs the bundle's method on a host activity without opening MA10; the table name is
		// MA10_ followed by the instance id.
		new MA10().executeInComponent(host, "silent", bundle, null);
		idle();
		assertEquals("MA10_silent", MA10.MA10_TABLE_NAME);
		assertEquals("a1", column("Id", "a1"));
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	@Test
	public void rebootReschedulesRunningTimerAndFutureAlarm() throws Exception {
		MA10 ma10 = SampleBook.open(addLink("reboot", "[" + item("r", "timer", "01:00:00", "", true, "") + ","
				+ ALARM + "]"));
		ma10.finish();
		assertEquals("1", column("Status", "r"));
		// Clears the alarms so only those rescheduled by the boot broadcast are counted: the
		// running timer and the alarm in 2100.
		ShadowAlarmManager.reset();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(2, alarms().getScheduledAlarms().size());
		// The earlier trigger is the timer's, about 3,600,000 ms (one hour) from now, within a
		// minute of slack.
		long timerAt = alarms().getScheduledAlarms().stream().mapToLong(a -> a.triggerAtTime).min().getAsLong();
		assertTrue(Math.abs(timerAt - System.currentTimeMillis() - 3600000) < 60000);
	}

	@Test
	public void timeFormatsParseOrFallBack() throws Exception {
		MA10 ma10 = SampleBook.open("MA10/formats");
		// 1 h 30 m 15 s is 3,600,000 + 1,800,000 + 15,000 = 5,415,000 ms; "1:30" has only two
		// parts, so it gives 0.
		assertEquals(5415000, ma10.convertTimeformatToMillis("01:30:15"));
		assertEquals(0, ma10.convertTimeformatToMillis("1:30"));
		// The date is read as day/month/year, so "2/3/2030" is 2 March; the ISO form "2030-03-02"
		// gives a negative value.
		long moment = ma10.convertDateTimeFormatToMillis("2/3/2030", "04:05:06");
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTimeInMillis(moment);
		assertEquals(2030, calendar.get(java.util.Calendar.YEAR));
		assertEquals(java.util.Calendar.MARCH, calendar.get(java.util.Calendar.MONTH));
		assertEquals(2, calendar.get(java.util.Calendar.DAY_OF_MONTH));
		assertEquals(4, calendar.get(java.util.Calendar.HOUR_OF_DAY));
		assertTrue(ma10.convertDateTimeFormatToMillis("2030-03-02", "04:05:06") < 0);
	}

	@Test
	public void eventsForOtherIdsAndPassedAlarmsChangeNothing() throws Exception {
		MA10 ma10 = SampleBook.open(addLink("other", "[" + TIMER + "]"));
		// A broadcast for an id that is not in the table leaves t1's Status at 0.
		app().sendBroadcast(new Intent("net.dravafen.papertrell.timer.receiver").putExtra("id", "absent")
				.putExtra("eventtype", 3));
		idle();
		assertEquals("0", column("Status", "t1"));
		// An alarm time one second in the past schedules nothing.
		MA10AddNew.setOrStopAlarm(false, ma10, "old", System.currentTimeMillis() - 1000, "old", "", "alarm", false);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}
}
