/*
 * Shows a list of countdown timers and date-based alarms kept in a per-instance SQLite table named
 * MA10_ plus the instance id, and keeps that table, Ma10IntentService and scheduled alarms in
 * step. onCreate binds views, creates the table, saves book settings to preferences and applies
 * any add or clear command from the intent. It then loads properties and rows in
 * ParsepropertiesAsync, whose onPostExecute builds MA10Adapter. Row buttons reach buttonClicked,
 * which writes StartTime, EndTime and Status and sends service intents, and the service's
 * broadcasts come back through timerreceiver. onDeviceReboot reschedules from saved preferences
 * without the UI.
 */
package net.dravafen.papertrell.components.microapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Result;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.ShowAlert;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.CalendarUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.NavigateToComponent;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MA10 extends Activity {

	/**
	 * Request codes for MA10AddNew; onActivityResult reloads the list for either, but only the add
	 * path may build the adapter.
	 */
	private static final int ADD_NEW_ITEM = 1;
	private static final int UPDATE_ITEM = 2;

	/**
	 * Stored lowercase in the Type column; bindList lowercases its filter and every comparison
	 * with these values here ignores case.
	 */
	public static final String TYPE_ALARM = "alarm";
	public static final String TYPE_TIMER = "timer";

	/**
	 * Values of the "method" extra read in parseExtraData and parseJson; any other method value
	 * falls to the branch that reads the "parameters" extra.
	 */
	public static final String METHOD_ADD_REMINDER = "addreminder";
	public static final String METHOD_CLEAR_REMINDER = "cleardata";

	/**
	 * Static, so every MA10 object and the receiver share one list; bindList clears and refills it
	 * in place, and setAdapter passes it to MA10Adapter and again through notifyDatasetChanged on
	 * later reloads.
	 */
	private static ArrayList<TimerRemiderData> arrTimerReminderDBData = new ArrayList<TimerRemiderData>();
	/**
	 * Static and reassigned by initDB and resetAlarmOnReboot; every query here targets whichever
	 * name was set last.
	 */
	public static String MA10_TABLE_NAME;
	private ListView lvContent;
	private ComponentData componentData;
	private PTextView tvaddrecords;
	private ImageView ivBG, ivHeaderBG, ivheaderShadow;
	private PTextView tvHeaderTitle;
	/* Button Ids */
	public static final int BTN_TIMER_ID = 1;
	public static final int BTN_ALARM_ID = 2;
	private String instanceId;

	private HashMap<String, String> mapProperties = new HashMap<String, String>();
	public static String backgroundImage, headerImage;
	public static String textAddrecords;
	private String headerTitle;
	private int headerTxtColor, btnTextColor;
	private String showHeaderTitle;
	private GlideLib glideLib;
	private Context mContext;

	private ImageButton btnTimer;
	private ImageButton btnAlarm;
	private ImageButton btnAddNew;
	private Drawable drSelector;
	private String methodName;
	/**
	 * Empty means the ReminderType property gave no type; ParsepropertiesAsync then shows both tab
	 * buttons and falls back to the timer list.
	 */
	private String reminderType = "";
	/**
	 * Type named by the "remindertype" extra; when set it wins over the property for the first
	 * list load and the tab highlight.
	 */
	private String reminderTypeInternallink;
	private LinearLayout llbtnlayout;
	private ProgressDialog pdDialog;
	private MA10Adapter ma10AdapterItems;
	private DBProcessor dbProcessor;
	SQLiteDatabase myDataBaseReboot = null;
	/**
	 * Decides which tab MA10AddNew opens on and which type onActivityResult reloads.
	 */
	private int selectedTabID = BTN_TIMER_ID;
	public static String SELECTED_TYPE = TYPE_TIMER;
	/**
	 * Id of each startNow timer from an add command mapped to a list index: parseJson stores the
	 * JSON array index, and the first bindList replaces it with the row's list position or drops
	 * it when the row is already started.
	 */
	private HashMap<String, Integer> hmapStartNowIds = new HashMap<String, Integer>();
	/**
	 * Id of the last object read from an add command; setAdapter scrolls the list to that row.
	 */
	private String IdFromInternalLink = "";
	/**
	 * Preferences file "ma10InstanceId"; the store methods write through it, so it must be set
	 * before any of them run.
	 */
	private static SharedPreferences mSharedPreferences;

	private HashMap<String, Object> mapExtras = new HashMap<String, Object>();

	private String internalLink;

	/**
	 * True until the first setAdapter call has started startNow timers and resumed running ones;
	 * bindList only remaps hmapStartNowIds while it is true.
	 */
	private boolean isBindingFirstTime = true;

	private boolean isListItemClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An activity restored from saved state closes at once, before the receiver is registered
		// or any extras are applied.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		setContentView(R.layout.ma10);
		mContext = this;
		Utils.Logv("firstTime", "firstTime_onCreate");
		// Ma10IntentService broadcasts each timer and alarm event with this action; timerreceiver
		// turns them into adapter updates and table writes.
		IntentFilter filter = new IntentFilter(Ma10IntentService.ACTION_TIMER);
		registerReceiver(timerreceiver, filter);
		Utils.setHardWareFlags(getWindow());
		DisplayUtils.setScreenConfiguration(MA10.this);

		Bundle extras = getIntent().getBundleExtra("BundleExtra");
		// init has to come first: it reads instanceId from the current component data and initDB
		// builds the table name from it; parseExtraData then needs dbProcessor and that name to
		// write the command's rows.
		init();
		configUI();
		dbProcessor = initDB(mContext, false);

		parseExtraData(extras);
		// Properties and rows load off the UI thread; the adapter is built in that task's
		// onPostExecute.
		AsyncTaskExecutor.executeConcurrently(new ParsepropertiesAsync());

		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mContext is set only when onCreate went on to register the receiver.
		if (mContext != null) {
			unregisterReceiver(timerreceiver);
		}
	}


	/**
	 * Reads the serialized map under "hashMapExtra". "contextKey" becomes the default link for
	 * added reminders, "remindertype" picks the tab, and "method" selects the command: cleardata
	 * with a "param" array deletes the listed ids, cleardata without one drops the whole table,
	 * and any other method passes the "parameters" array to parseJson. A JSON parse failure is
	 * only logged.
	 */
	private void parseExtraData(Bundle extras) {

		if (extras != null) {
			mapExtras = (HashMap<String, Object>) extras
					.getSerializable("hashMapExtra");

			if (mapExtras != null) {

				if (mapExtras.containsKey("contextKey")) {
					internalLink = mapExtras.get("contextKey").toString();
				}
				Object method = mapExtras.get("method");
				if (mapExtras.get("remindertype") != null) {
					reminderTypeInternallink = (String) mapExtras
							.get("remindertype");
					if (reminderTypeInternallink.equalsIgnoreCase(TYPE_TIMER)) {
						selectedTabID = BTN_TIMER_ID;
					} else if (reminderTypeInternallink
							.equalsIgnoreCase(TYPE_ALARM)) {
						selectedTabID = BTN_ALARM_ID;
					}
				}
				if (method != null) {
					methodName = (String) mapExtras.get("method");

					try {
						if (methodName
								.equalsIgnoreCase(METHOD_CLEAR_REMINDER)) {
							if (mapExtras.containsKey("param")) {
								JSONArray jsonArrayData = new JSONArray(
										mapExtras.get("param").toString());
								parseJson(jsonArrayData);
							} else if (!mapExtras.containsKey("param")) {
								DBProcessor db = new DBProcessor(mContext, 1);
								// Drops MA10_ plus the instance id with its dashes removed, so an
								// id "ab-12" drops MA10_ab12. Nothing in this method recreates the
								// table; initDB does on its next run.
								db.executeDBManagement("DROP TABLE IF EXISTS MA10_"
										+ instanceId.replace("-", ""));
								db.closeDB();
							}
						} else {
							JSONArray jsonArrayData = new JSONArray(mapExtras
									.get("parameters").toString());
							parseJson(jsonArrayData);
						}
					} catch (JSONException e) {
						CustomLog.writeCustomLog("MA10 parseExtraData :- " + e);
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Parses hours:minutes:seconds, each any count of digits, and the whole string must match.
	 * "01:30:15" gives 3600000 + 1800000 + 15000 = 5415000 ms; anything else shows a toast and
	 * returns 0, so the timer gets zero length.
	 */
	public long convertTimeformatToMillis(String timeStr) {
		long timeInMillis = 0;
		Pattern sDurationPattern = Pattern.compile("(\\d+):(\\d+):(\\d+)");
		Matcher matcher = sDurationPattern.matcher(timeStr);
		if (matcher.matches()) {
			int hour = Integer.parseInt(matcher.group(1));
			int minute = Integer.parseInt(matcher.group(2));
			int second = Integer.parseInt(matcher.group(3));

			int millisPerMinute = 60 * 1000;

			timeInMillis = (hour * 60l * 60l * 1000l) + (minute * millisPerMinute)
					+ (second * 1000);
			System.out.println("hrs=" + hour + " min=" + minute + " ms="
					+ timeInMillis);

		} else {
			Utils.showToast(mContext, "Bad Time Format");
		}
		return timeInMillis;
	}

	/**
	 * Handles Ma10IntentService broadcasts. The "id" extra names the row and "eventtype" the
	 * event; ids not in the current list, such as rows of the other tab, are dropped. Before
	 * dispatch every event copies MA10AddNew's current alarm date and time onto the row. Any
	 * exception is only logged.
	 */
	private BroadcastReceiver timerreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent receivedIntent) {
			Utils.Logv("onALarmFinished", "onALarmFinished_Ma10_firstLine");
			try {

				String id = receivedIntent.getStringExtra("id");
				int eventType = receivedIntent.getIntExtra("eventtype", 0);
				if (ma10AdapterItems.getPositionById(id) <= -1) {
					return;
				}
				arrTimerReminderDBData.get(ma10AdapterItems.getPositionById(id))
						.setAlarmDate(MA10AddNew.getAlarmDate());
				arrTimerReminderDBData.get(ma10AdapterItems.getPositionById(id))
						.setAlarmTime(MA10AddNew.getAlarmTime());

				switch (eventType) {
				// A start carries the absolute end time in ms as "endTimeValue", which goes to the
				// adapter with the id.
				case 1: // timer started
					long endTime = receivedIntent.getLongExtra("endTimeValue",
							0);
					if (ma10AdapterItems != null)
						ma10AdapterItems.updateOnTimerStart(id, endTime);
					break;

				case 2: // timer tick

					String count = receivedIntent.getStringExtra("count");
					Utils.Logd("on timer received", "on timer received" + id
							+ ":count:" + count);
					if (ma10AdapterItems != null)
						ma10AdapterItems.updateTimerCount(id, count);
					break;
				case 3: // timer finished
					if (ma10AdapterItems != null)
						ma10AdapterItems.updateOnTimerFinish(id);
					// A finished timer is stored with Status 2 and nothing remaining, the same
					// values the reboot handler writes for timers that ran out while the device
					// was off.
					String updateQueryFinished = "update " + MA10_TABLE_NAME
							+ " set Status='2',TimeRemaining='0' WHERE Id='"
							+ id.replace("'", "''") + "'";
					dbProcessor.executeDBManagement(updateQueryFinished);
					break;

				case 5: // timer reset
					if (ma10AdapterItems != null)
						ma10AdapterItems.updateonTimerReset(id);
					break;

				case 4: // timer paused
					// The service reports the remaining ms; it goes into the in-memory row and the
					// table with Status 0, and resumeTimer later counts down from exactly this
					// value.
					long timeRemaining = receivedIntent.getLongExtra(
							"timeRemainingForResume", 0);
					Utils.Logv("on timer paused in Ma10", "on timer paused in Ma10: " + timeRemaining);
					arrTimerReminderDBData.get(
							ma10AdapterItems.getPositionById(id))
							.setTimeRemaining(timeRemaining);
					if (ma10AdapterItems != null)
						ma10AdapterItems.updateOnTimerPause(id, timeRemaining);
					String updateQuery = "update " + MA10_TABLE_NAME
							+ " set Status='0',TimeRemaining='" + timeRemaining
							+ "' WHERE Id='" + id.replace("'", "''") + "'";
					dbProcessor.executeDBManagement(updateQuery);
					
					break;

				case 6: // alarm complete

					Utils.Logv("onALarmFinished", "onALarmFinished_Ma10");
					if (ma10AdapterItems != null) {
						Utils.Logv("onALarmFinished111",
								"onALarmFinished_Ma10_inside");
						// Only rows of type alarm are updated; a timer id arriving with event 6
						// changes nothing.
						if (arrTimerReminderDBData
								.get(ma10AdapterItems.getPositionById(id))
								.getType().equalsIgnoreCase(TYPE_ALARM)) {
							ma10AdapterItems.updateOnAlarmComplete(id);
						}
					}
					break;
				}
			} catch (Exception e) {
				CustomLog.writeCustomLog("MA10 timerreceiver BroadCast:- " + e.getMessage());
			}
		}
	};

	/**
	 * Every service intent passes through here so the service receives the table name to write to;
	 * a failure to start the service is only logged.
	 */
	private void startTimerService(Intent intent) {
		try {
			intent.putExtra("tableName", MA10_TABLE_NAME);
			startService(intent);
		} catch (Exception e) {
			CustomLog.writeCustomLog("MA10 Start Timer Service:- " + e.getMessage());
		}
	}

	/**
	 * Builds an absolute local time from a date in day/month/year order and a time as
	 * hours:minutes:seconds. Calendar months are zero-based, hence month - 1: a month field of 3
	 * becomes index 2, March. A part that does not match leaves its fields 0: a bad time gives
	 * midnight of the date, and a bad date gives year 0, month index -1 and day 0, which the
	 * lenient Calendar rolls into a time far in the past.
	 */
	public long convertDateTimeFormatToMillis(String dateStr, String timeStr) {
		long timeInMillis = 0;
		int day = 0;
		int month = 0;
		int year = 0;

		Pattern sDateFormatPattern = Pattern.compile("(\\d+)/(\\d+)/(\\d+)");
		Pattern sDurationPattern = Pattern.compile("(\\d+):(\\d+):(\\d+)");
		Matcher dateMatcher = sDateFormatPattern.matcher(dateStr);
		Matcher timeMatcher = sDurationPattern.matcher(timeStr);
		if (dateMatcher.matches()) {
			day = Integer.parseInt(dateMatcher.group(1));
			month = Integer.parseInt(dateMatcher.group(2));
			year = Integer.parseInt(dateMatcher.group(3));

		} else {
			System.out.println("Bad Date Format");
		}
		int hrs = 0;
		int mins = 0;
		int sec = 0;
		if (timeMatcher.matches()) {
			hrs = Integer.parseInt(timeMatcher.group(1));
			mins = Integer.parseInt(timeMatcher.group(2));
			sec = Integer.parseInt(timeMatcher.group(3));

		} else {
			System.out.println("Bad Time Format");
		}
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day, hrs, mins, sec);
		timeInMillis = cal.getTimeInMillis();

		return timeInMillis;
	}

	/**
	 * Applies a command array. For addreminder each object must have id, time, title, type, date
	 * and startNow; a missing key throws JSONException, which skips only that object. For
	 * cleardata only id is read, the row deleted and its alarm cancelled. Quotes in id, title and
	 * time are doubled so they can sit inside the SQL string literals.
	 */
	private void parseJson(JSONArray jsonArrayData) {

		if (methodName.equalsIgnoreCase(METHOD_ADD_REMINDER)) {

			// Runs once per add command, before any new event is added.
			CalendarUtils.clearOldCalendarItems(mContext);

			for (int i = 0; i < jsonArrayData.length(); i++) {
				try {
					JSONObject jsonObject = jsonArrayData.getJSONObject(i);
					String id = jsonObject.getString("id");
					String papertrellInternalLink = jsonObject
							.optString("papertrellInternalLink");
					// An object without its own link inherits the command's "contextKey"; the
					// value is stored UTF-8 encoded and bindList decodes it when loading.
					if (papertrellInternalLink == null
							|| papertrellInternalLink.equalsIgnoreCase("")) {
						if (internalLink != null) {
							papertrellInternalLink = internalLink;
						}
					}
					papertrellInternalLink = Encoder
							.utf8Encode(papertrellInternalLink);
					String time = jsonObject.getString("time");
					String title = jsonObject.getString("title");
					String type = jsonObject.getString("type");
					String date = jsonObject.getString("date");
					String startNow = jsonObject.getString("startNow");
					IdFromInternalLink = id;
					String query = "";
					
					long startTime = 0;
					// alarm time for alarms, 0 for timers
					long alarmTime = 0;
					
					if (type.equalsIgnoreCase(TYPE_TIMER)) {
						long endTime = 0;
						long timeInMillis = 0;
						// Only "true" starts the timer now: StartTime is now and EndTime is now
						// plus the parsed interval, so "00:05:00" gives now + 300000. Otherwise
						// both stay 0. The id and JSON index are kept so setAdapter can start the
						// service timer after the list loads.
						if (startNow.equalsIgnoreCase("true")) {
							startTime = System.currentTimeMillis();
							timeInMillis = convertTimeformatToMillis(time);
							endTime = startTime + timeInMillis;
							hmapStartNowIds.put(id, i);
							Utils.Logd("endTime", "endTime" + endTime
									+ ":timeInMillis" + timeInMillis
									+ ":startTime" + startTime);
						} else if (startNow.equalsIgnoreCase("false")) {
							
						}
						// Timers are inserted with Status 0; a startNow timer switches to 1 when
						// setAdapter calls startTimer.
						query = "INSERT INTO '"
								+ MA10_TABLE_NAME
								+ "' ('Id','Title','Interval','StartTime','EndTime','Type','PapertrellInternalLink','EventIdentifier','Status','TimeRemaining') VALUES ("
								+ String.format(
										"'%s','%s','%s','%s','%s','%s','%s','%s',%d,'%s'",
										id.replace("'", "''"),
										title.replace("'", "''"),
										time.replace("'", "''"),
										String.valueOf(startTime),
										String.valueOf(endTime), type,
										papertrellInternalLink, "", 0, "")
								+ ")";
					} else if (type.equalsIgnoreCase(TYPE_ALARM)) {
						// Alarms store the absolute alarm time in EndTime with StartTime 0 and go
						// in with Status 1, the on state of the alarm toggle.
						alarmTime = convertDateTimeFormatToMillis(date,
								time);

						startTime = 0;
						
						query = "INSERT INTO '"
								+ MA10_TABLE_NAME
								+ "' ('Id','Title','Interval','StartTime','EndTime','Type','PapertrellInternalLink','EventIdentifier','Status','TimeRemaining') VALUES ("
								+ String.format(
										"'%s','%s','%s','%s','%s','%s','%s','%s',%d,'%s'",
										id.replace("'", "''"),
										title.replace("'", "''"),
										time.replace("'", "''"),
										String.valueOf(startTime),
										String.valueOf(alarmTime), type,
										papertrellInternalLink, "", 1, "")
								+ ")";
					}
					dbProcessor.executeDBManagement(query);
					CalendarUtils.addEventToCalendar(mContext, new Date(alarmTime), 0);
					// Called for both types with alarmTime, which is 0 for timers, and false as
					// last argument, the form this file uses when adding or re-enabling, while
					// removals pass true.
					MA10AddNew.setOrStopAlarm(false, mContext, id,
							alarmTime, title, time, type, false);

				} catch (JSONException e) {
					e.printStackTrace();
					CustomLog.writeCustomLog("MA10 parseJson:- " + e.getMessage());
				}

			}

		} else if (methodName.equalsIgnoreCase(METHOD_CLEAR_REMINDER)) {

			for (int i = 0; i < jsonArrayData.length(); i++) {
				try {
					JSONObject jsonObject = jsonArrayData.getJSONObject(i);
					String id = jsonObject.getString("id");
					String query = "DELETE FROM " + MA10_TABLE_NAME
							+ " WHERE Id ='" + id.replace("'", "''") + "'";
					Utils.Logd("PARSEJSON QUERY DELETE",
							"PARSEJSON QUERY DELETE " + query);
					dbProcessor.executeDBManagement(query);
					// The true last argument is the form used wherever a row is removed or an
					// alarm switched off.
					MA10AddNew.setOrStopAlarm(false, mContext, id, 0, "", "", "", true);
				} catch (Exception e) {
					e.printStackTrace();
					CustomLog.writeCustomLog("MA10 parseJson METHOD_CLEAR_REMINDER:- " + e.getMessage());
				}

			}

		}

	}

	/**
	 * Takes the component from PapyrusConst.CURRENT_COMPONENT_DATA, so that must be set before the
	 * activity starts; binds views and gives the tab buttons the BTN ids the click listener
	 * switches on.
	 */
	private void init() {
		componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
		pdDialog = Utils.getNewProgressDialog(mContext, "", false, true);
		tvHeaderTitle = findViewById(R.id.tvTitle);
		instanceId = componentData.getInstanceID();
		ivHeaderBG = findViewById(R.id.ivHeaderBG);
		btnTimer = findViewById(R.id.btnTimer);
		btnAlarm = findViewById(R.id.btnAlarm);
		llbtnlayout = findViewById(R.id.llbtnlayout);
		llbtnlayout.setBackgroundColor(Color.parseColor("#99000000"));
		ivBG = findViewById(R.id.ivBG);
		lvContent = findViewById(R.id.lvContent);
		btnAddNew = findViewById(R.id.btnAddNew);

		ivheaderShadow = findViewById(R.id.ivheaderShadow);
		tvaddrecords = findViewById(R.id.tvemptyview);
		btnTimer.setOnClickListener(onClick);
		btnAlarm.setOnClickListener(onClick);
		btnTimer.setId(BTN_TIMER_ID);
		btnAlarm.setId(BTN_ALARM_ID);
		mSharedPreferences = mContext
				.getSharedPreferences("ma10InstanceId", Context.MODE_PRIVATE);
	}

	private void setAddNewBtnBG() {
		// Header text brighter than 130 selects the hover variant of the add button image.
		if (ColorUtils.getBrightness(headerTxtColor) > 130) {
			btnAddNew.setImageDrawable(getResources().getDrawable(
					R.drawable.add_new_flash_card_hover));
		} else {
			btnAddNew.setImageDrawable(getResources().getDrawable(
					R.drawable.add_new_flash_card));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sets opacity with a zero-length AlphaAnimation held by setFillAfter: true keeps the view at
	 * full opacity, false dims it to half. The first animation created is always replaced.
	 */
	public void setButtonApha(View target, boolean setAlpha) {
		AlphaAnimation anim = new AlphaAnimation(1.0f, 1.0f);
		if (setAlpha) {
			anim = new AlphaAnimation(1.0f, 1.0f);
		} else {
			anim = new AlphaAnimation(1.0f, 0.5f);
		}
		anim.setDuration(0);
		target.clearAnimation();
		anim.setFillAfter(true);
		target.startAnimation(anim);
	}

	private void initListener() {

		// The add button opens MA10AddNew in add mode with no item id.
		btnAddNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addNewTimerAlarm(null, null, false);

			}
		});
	}

	/**
	 * Only RESULT_OK reloads. The list is re-read for the selected tab's type; after an add the
	 * adapter is built once the list is non-empty, while an update only refreshes the existing
	 * adapter.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case Activity.RESULT_OK:
			if (selectedTabID == BTN_TIMER_ID) {
				reminderType = TYPE_TIMER;
			} else if (selectedTabID == BTN_ALARM_ID) {
				reminderType = TYPE_ALARM;
			}
			if (requestCode == ADD_NEW_ITEM) {
				try {
					bindList(reminderType);
					if (arrTimerReminderDBData != null
							&& arrTimerReminderDBData.size() > 0) {
						setAdapter();
					}
				} catch (UnsupportedEncodingException e) {
					CustomLog.writeCustomLog("MA10 onActivityResult :- " + e);
					e.printStackTrace();
				}
				// notifyDataSetChanged needs the adapter, which exists once setAdapter has run.
				ma10AdapterItems.notifyDataSetChanged();
			} else if (requestCode == UPDATE_ITEM) {
				try {
					bindList(reminderType);
				} catch (UnsupportedEncodingException e) {
					CustomLog.writeCustomLog("MA10 UnsupportedEncodingException :- " + e);
					e.printStackTrace();
				}
				ma10AdapterItems.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Opens MA10AddNew on the tab matching reminderType: any type other than timer, including
	 * empty, selects the alarm tab. editTextString is sent as "Id", and IsUpdate picks UPDATE_ITEM
	 * or ADD_NEW_ITEM so onActivityResult knows which reload to do.
	 */
	private void addNewTimerAlarm(String itemId, String editTextString,
			boolean IsUpdate) {

		Intent addNew = new Intent(mContext, MA10AddNew.class);
		if (reminderType.equalsIgnoreCase(TYPE_TIMER)) {
			selectedTabID = BTN_TIMER_ID;
		} else {
			selectedTabID = BTN_ALARM_ID;
		}
		addNew.putExtra("selectedTabValue", selectedTabID);

		if (editTextString != null) {
			addNew.putExtra("Id", editTextString);
		}
		if (IsUpdate) {
			startActivityForResult(addNew, UPDATE_ITEM);
		} else {
			startActivityForResult(addNew, ADD_NEW_ITEM);
		}

	}

	public interface AlarmReceiverCallback {
		public void onAlarmReceived(Intent intent);
	}

	/**
	 * In the normal path saves instance id, base directory, book id, book name and database path
	 * so onDeviceReboot can rebuild state without the UI; the reboot path reads those values back
	 * into instanceId and PapyrusConst. Then creates the reminder table if absent plus the
	 * settings table, and returns the processor used by every later query.
	 */
	private DBProcessor initDB(Context context , boolean isFromreboot) {
		mSharedPreferences = mContext
				.getSharedPreferences("ma10InstanceId", Context.MODE_PRIVATE);
		if (!isFromreboot){
		storeInstanceId(mContext, this.instanceId);
		storeBaseDirectory(mContext, PapyrusConst.PAPYRUS_BASE_DIRECTORY);
		storeBookId(mContext, PapyrusConst.CURRENT_BOOK_ID);
		storeBookName(mContext, PapyrusConst.APP_NAME);
		storeBookDbPath(mContext);
		}else{
			instanceId = getInstanceId(context);
			PapyrusConst.CURRENT_BOOK_ID = getBookId(mContext);
			PapyrusConst.PAPYRUS_BASE_DIRECTORY = getFromStoredBaseDirPref(mContext) +"/"+PapyrusConst.CURRENT_BOOK_ID;
		}
		DBProcessor dbProcessor = new DBProcessor(context, 1);
		// A null instance id gives the bare name MA10_.
		MA10_TABLE_NAME = "MA10_" + (instanceId != null ? TextUtils.replaceWith(instanceId, "-", "") : "");

		Utils.Logd("ma10Table : ", "ma10Table : " + MA10_TABLE_NAME);
		// Id is the primary key, so each reminder id appears once. StartTime and EndTime hold
		// epoch milliseconds as text, 0 when unset. Status is written in this file as 0 for a
		// stopped or paused timer or an alarm switched off, 1 for a running timer or an alarm
		// switched on, and 2 for a finished timer. TimeRemaining holds paused milliseconds.
		String sqlQry = "CREATE TABLE IF NOT EXISTS '"
				+ MA10_TABLE_NAME
				+ "'('Id' TEXT PRIMARY KEY NOT NULL UNIQUE,'Title' TEXT ,'Interval' TEXT,'StartTime' DATETIME,'EndTime' DATETIME,'Type' TEXT,'PapertrellInternalLink' TEXT,'EventIdentifier' TEXT,'Status' INTEGER DEFAULT 0,'TimeRemaining' TEXT)";
		dbProcessor.executeDBManagement(sqlQry);
		dbProcessor.executeDBManagement(Utils.getSettingsTableQuery());
		return dbProcessor;
	}


	/**
	 * Makes the add button and header image as tall as the app's top bar.
	 */
	private void configUI() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btnAddNew
				.getLayoutParams();
		layoutParams.height = PapyrusConst.layoutHeights.getTopBarHeight();
		btnAddNew.setLayoutParams(layoutParams);

		FrameLayout.LayoutParams layoutParamsHeader = (FrameLayout.LayoutParams) ivHeaderBG
				.getLayoutParams();
		layoutParamsHeader.height = PapyrusConst.layoutHeights
				.getTopBarHeight();
		ivHeaderBG.setLayoutParams(layoutParamsHeader);

	}

	/**
	 * Runs on the UI thread from onProgressUpdate, after parseProperties has set the image paths
	 * and header values. The background may load up to 50 px wider than the screen, and the header
	 * title gets the screen width less 150 px.
	 */
	private void setUI() {

		DisplayUtils.setCurrentScreenDimension(mContext);
		Bundle bgParams = new Bundle();
		bgParams.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH + 50);

		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setBackgroundImage(mContext, backgroundImage, ivBG,
				bgParams);

		glideUtils.setHeaderImage(mContext, headerImage, ivHeaderBG,
				bgParams);

		TextUtils.setHeaderTextProperties(tvHeaderTitle, headerTxtColor,
				headerTitle, DisplayUtils.CURRENT_DISPLAY_WIDTH - 150,
				showHeaderTitle);

		ViewTreeObserver vto = tvaddrecords.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
			}
		});

		tvaddrecords.setText(textAddrecords);

	}

	/**
	 * Highlights the tab of the given type and dims the other; a type that is neither leaves both
	 * as they are.
	 */
	private void setButtonStatus(String type) {
		if (type.equalsIgnoreCase(TYPE_TIMER)) {
			setButtonApha(btnTimer, true);
			setButtonApha(btnAlarm, false);
		} else if (type.equalsIgnoreCase(TYPE_ALARM)) {
			setButtonApha(btnAlarm, true);
			setButtonApha(btnTimer, false);
		}
	}

	/*
	 * display delete alert box
	 * 
	 * @param alertTitle : Title
	 */
	private void showDeleteAlert(final String timerID, String alertTitle,
			final String type,final String interval) {
		// On Yes the row is deleted before its timer or alarm is cancelled. The in-memory list
		// still holds the row then, because bindList runs only afterwards, so getPositionById
		// still finds it. Only timers the service lists in mapRunningTimer are stopped. The reload
		// uses reminderType, so the current tab stays.
		ShowAlert alert = new ShowAlert(mContext, "Do you want to delete '"
				+ (alertTitle) + "'?", "Yes", "No", "",
				new ShowAlert.ShowAlertListener() {

					@Override
					public void onNegativeBtnClicked() {
					}

					@Override
					public void onPositiveBtnClicked() {
						String sqlQry = "delete from " + MA10_TABLE_NAME
								+ " where Id='" + timerID.replace("'", "''") + "'";
						dbProcessor.executeDBManagement(sqlQry);
						try {
							if (type
									.equalsIgnoreCase(TYPE_TIMER)) {
								if (Ma10IntentService.mapRunningTimer
										.containsKey(timerID)) {
									stopTimer(timerID);
									arrTimerReminderDBData
											.get(ma10AdapterItems
													.getPositionById(timerID))
											.stopTimerAlarm(timerID, mContext);
								}

							} else if (type
									.equalsIgnoreCase(TYPE_ALARM)) {
								Utils.Logv("firstTime", "firstTime_setOrStopAlarm_onShowDeleteAlert");
								MA10AddNew.setOrStopAlarm(false, mContext,
										timerID, 0, "", interval,
										type, true);
							}

							bindList(reminderType);
						} catch (UnsupportedEncodingException e) {
							CustomLog.writeCustomLog("MA10 showDeleteAlert :- " + e);
							e.printStackTrace();
						}

						ma10AdapterItems
								.notifyDatasetChanged(arrTimerReminderDBData);

					}
				});

	}

	/**
	 * Asks the service to stop the timer through the "forceStopOnly" flag, without sending an
	 * interval.
	 */
	private void stopTimer(String timerID) {
		Intent intent = new Intent(mContext, Ma10IntentService.class);
		intent.putExtra("id", timerID);
		intent.putExtra("forceStopOnly", true);
		startTimerService(intent);
	}

	/**
	 * Computes a new window from now: an interval "00:10:00" gives EndTime = now + 600000. A reset
	 * stores Status 0 and TimeRemaining 0, a start stores Status 1. The table is written before
	 * the service is told, and the service gets the interval in ms plus the reset flag.
	 */
	private void startTimer(String timerID, String remainingInterval,
			boolean isReset) {
		long startTime = System.currentTimeMillis();
		long timeInMillis = convertTimeformatToMillis(remainingInterval);
		long endTime = startTime + timeInMillis;
		String query;
		if (isReset) {
			query = "update " + MA10_TABLE_NAME + " set StartTime='"
					+ startTime + "',EndTime='" + endTime
					+ "',Status='0',TimeRemaining='0' WHERE Id='"
					+ timerID.replace("'", "''") + "'";
		} else {
			query = "update " + MA10_TABLE_NAME + " set StartTime='"
					+ startTime + "',EndTime='" + endTime
					+ "',Status='1' WHERE Id='" + timerID.replace("'", "''") + "'";
		}
		try {
			dbProcessor.executeDBManagement(query);
		} catch (Exception exception) {
			CustomLog.writeCustomLog("MA10 startTimer :- " + exception);
			myDataBaseReboot.rawQuery(query, null);
		}
		Intent intent = new Intent(mContext, Ma10IntentService.class);
		intent.putExtra("id", timerID);
		intent.putExtra("isReset", isReset);
		intent.putExtra("interval", timeInMillis);
		startTimerService(intent);
	}

	/**
	 * Continues a paused timer from its stored remaining time: 90000 ms left gives EndTime = now +
	 * 90000 and Status 1, and the service is sent 90000 as the interval.
	 */
	private void resumeTimer(String id, long timeRemaining) {
		long startTime = System.currentTimeMillis();
		long endTime = startTime + timeRemaining;
		String query = "update " + MA10_TABLE_NAME + " set StartTime='"
				+ startTime + "',EndTime='" + endTime
				+ "',Status='1' WHERE Id='" + id.replace("'", "''") + "'";
		try {
			dbProcessor.executeDBManagement(query);
		} catch (Exception exception) {
			CustomLog.writeCustomLog("MA10 resumeTimer :- " + exception);
			myDataBaseReboot.rawQuery(query, null);
		}
		Intent intent = new Intent(mContext, Ma10IntentService.class);
		intent.putExtra("id", id);
		intent.putExtra("interval", timeRemaining);
		startTimerService(intent);
	}

	/**
	 * Sends only the id; the pause itself is recorded when the service answers with event 4 and
	 * timerreceiver stores the remaining time.
	 */
	private void pauseTimer(String id) {
		Intent intent = new Intent(mContext, Ma10IntentService.class);
		intent.putExtra("id", id);
		startTimerService(intent);

	}

	/**
	 * Dispatches a row button. The view tag holds the row's list position; id, interval and stored
	 * remaining time are read before the switch, so the Runnables use values from the moment of
	 * the click. Codes: 1 start, 2 resume, 3 pause, 4 reset, 5 delete, 6 alarm on, 7 alarm off, 8
	 * open link. Codes 1 to 4 act only on timers, 6 and 7 only on alarms.
	 */
	public void buttonClicked(View view, final int buttonCode) {
		final int position = (Integer) view.getTag();
		final String timerID = arrTimerReminderDBData.get(position).getId();
		final int positionByID = ma10AdapterItems.getPositionById(timerID);
		final String remainingInterval = arrTimerReminderDBData.get(
				positionByID).getTimerReminderInterval();
		final long timeRemaining = arrTimerReminderDBData
				.get(positionByID).getTimeRemaining();
		
		Utils.Logv("TIMER", "START   ");
		Utils.Logv("TIMER", "Position : "+position);
		Utils.Logv("TIMER", "Timer ID : "+timerID);
		Utils.Logv("TIMER", "Position by Timer ID : "+positionByID);
		Utils.Logv("TIMER", "Remaining Interval : "+remainingInterval);
		Utils.Logv("TIMER", "Time Remaining : "+timeRemaining);
		Utils.Logv("TIMER", "END");
		switch (buttonCode) {
		case 1: // start now

			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (arrTimerReminderDBData.get(positionByID).getType()
							.equalsIgnoreCase(TYPE_TIMER)) {
						 startTimer(timerID, remainingInterval, false);
					}
				}
			});
			break;
		case 2: // resume
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (arrTimerReminderDBData.get(positionByID).getType()
							.equalsIgnoreCase(TYPE_TIMER)) {
						resumeTimer(timerID, timeRemaining);
					}
				}
			});
			
			break;

		case 3: // pause
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (arrTimerReminderDBData.get(positionByID).getType()
							.equalsIgnoreCase(TYPE_TIMER)) {
						pauseTimer(timerID);
					}
				}
			});
			
			break;

		case 4: // reset
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (arrTimerReminderDBData.get(positionByID).getType()
							.equalsIgnoreCase(TYPE_TIMER)) {
						 // A reset also clears the row's status and remaining time in memory, so
						 // the adapter sees a stopped timer before any broadcast arrives.
						 arrTimerReminderDBData.get(position).setStatus(0);
						 arrTimerReminderDBData.get(position).setTimeRemaining(0);
						 startTimer(timerID, remainingInterval, true);
					}
				}
			});
			
			break;

		case 5: // delete
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showDeleteAlert(timerID,
							arrTimerReminderDBData.get(position)
									.getTimerReminderTitle(),
							arrTimerReminderDBData.get(position).getType(),
							arrTimerReminderDBData.get(position)
							.getTimerReminderInterval());
				}
			});
			
			break;

		case 6: // alarm toggled on
			long endTime = Long.parseLong(arrTimerReminderDBData.get(
					positionByID).getEndTime());
			
			if (arrTimerReminderDBData.get(positionByID).getType()
					.equalsIgnoreCase(TYPE_ALARM)) {
				// Status 1 is saved and set on the row even for a past alarm; scheduling happens
				// only while EndTime is ahead of now, so an EndTime 60000 ms before now returns
				// here with nothing scheduled.
				String updateQuery = "update " + MA10_TABLE_NAME
						+ " set Status='1',TimeRemaining='0' WHERE Id='"
						+ arrTimerReminderDBData.get(positionByID).getId()
								.replace("'", "''")
						+ "'";
				
					dbProcessor.executeDBManagement(updateQuery);
					
					arrTimerReminderDBData.get(positionByID).setStatus(1);
					Utils.Logv("firstTime", "firstTime_setOrStopAlarm_onToggleON");
					if (Long.parseLong(arrTimerReminderDBData.get(positionByID).getEndTime())<System.currentTimeMillis()){
						return;
					}
					MA10AddNew.setOrStopAlarm(
							false,
							mContext,
							timerID,
							Long.parseLong(arrTimerReminderDBData.get(
									positionByID).getEndTime()),
							arrTimerReminderDBData.get(positionByID)
									.getTimerReminderTitle(),
							arrTimerReminderDBData.get(positionByID)
									.getTimerReminderInterval(),
							arrTimerReminderDBData.get(positionByID)
									.getType(), false);
				}
				
				break;

		case 7: // alarm toggled off
			if (arrTimerReminderDBData.get(positionByID).getType()
					.equalsIgnoreCase(TYPE_ALARM)) {
				String updateQuery = "update " + MA10_TABLE_NAME
						+ " set Status='0',TimeRemaining='0' WHERE Id='"
						+ arrTimerReminderDBData.get(positionByID).getId()
								.replace("'", "''")
						+ "'";
				
				dbProcessor.executeDBManagement(updateQuery);
				
				arrTimerReminderDBData.get(position).setStatus(0);
				
				Utils.Logv("OFF", "OFF_insideToggle_OFF");
				
				// Switching off passes 0 as the time and true as last argument, the same form used
				// when a row is removed.
				MA10AddNew.setOrStopAlarm(
						false,
						mContext,
						timerID,
						0,
						arrTimerReminderDBData.get(positionByID)
								.getTimerReminderTitle(),
						arrTimerReminderDBData.get(positionByID)
								.getTimerReminderInterval(),
						arrTimerReminderDBData.get(positionByID).getType(),
						true);
			}
			break;

		case 8: // internal link
			isListItemClicked = true;
			String papertrellInternalLink = arrTimerReminderDBData.get(position)
					.getPapertrellInternalLink();
			// The link is URL-decoded; one starting with "papertrell" is handed to
			// CustomWebClient, any other goes to NavigateToComponentAsynch, on the thread pool
			// executor when Utils.doExecuteOnExecutor allows. A decoding failure only prints the
			// stack trace.
			if (papertrellInternalLink != null) {
				try {
					papertrellInternalLink = URLDecoder.decode(
							papertrellInternalLink, "utf-8");
					if (papertrellInternalLink
							.startsWith("papertrell")) {
						CustomWebClient.getInstance().processUrl(mContext,
								papertrellInternalLink, null, null);
					} else {
						if (Utils.doExecuteOnExecutor()) {
							new NavigateToComponentAsynch().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { papertrellInternalLink });
						} else {
							new NavigateToComponentAsynch()
									.execute(new String[] { papertrellInternalLink });
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}

	}

	/*
	 * Navigates to a component off the UI thread
	 */
	private class NavigateToComponentAsynch extends
			AsyncTask<String, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses the activity's shared pdDialog, the same one onPreExecute showed for the
			// whole navigation.
			pdDialog.dismiss();
		}

		@Override
		protected Void doInBackground(String... urls) {
			// The link arrives decoded.
			NavigateToComponent.getInstance().navigateToComponent(
					mContext, urls[0], false, null);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdDialog.show();
		}

	}

	/**
	 * Builds MA10Adapter over the shared list on the first call and only notifies it afterwards,
	 * then switches between the empty-list text and the tab buttons. Must run after bindList has
	 * filled the list.
	 */
	private void setAdapter() {
		Utils.Logv("firstTime", "firstTime_onsetadapter");

		// Only on the first adapter build: startNow timers are started, alarms are rescheduled
		// when the alarm list is shown, and timer rows stored as running (status 1) whose end is
		// still ahead and that the service is not already running are resumed with the time left.
		if (ma10AdapterItems == null) {
			if (isBindingFirstTime) {
				Set entryset = hmapStartNowIds.entrySet();
				Iterator iter = entryset.iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					int pos = (Integer) entry.getValue();
					// A JSON index that bindList did not remap points into a list without this
					// timer.
					if (pos >= arrTimerReminderDBData.size()
							|| !arrTimerReminderDBData.get(pos).getId().equals(entry.getKey())) {
						continue;
					}
					// Starts the timer from its full stored interval with now as the new
					// StartTime.
					startTimer(
							arrTimerReminderDBData.get(pos).getId(),
							arrTimerReminderDBData.get(pos)
									.getTimerReminderInterval(), false);
				}
				// Alarm rows are rescheduled only when the first list shown is the alarm list, and
				// every row is passed, whatever its Status or EndTime.
				if (reminderType.equalsIgnoreCase(TYPE_ALARM)) {
					Utils.Logv("arraySize", "arraySize "+arrTimerReminderDBData.size());
					if(arrTimerReminderDBData.size()>0){
						Utils.Logv("firstTime",
								"firstTime_onbindingfirst_setadapter_onSetOrStopAlarm");
						for (TimerRemiderData timerRemiderData_alarm : arrTimerReminderDBData) {
							MA10AddNew.setOrStopAlarm(false, mContext,
									timerRemiderData_alarm.getId(),
									Long.parseLong(timerRemiderData_alarm.getEndTime()),
									timerRemiderData_alarm.getTimerReminderTitle(),
									timerRemiderData_alarm.getTimerReminderInterval(),
									timerRemiderData_alarm.getType(), false);
						}
					}

				}
				for (TimerRemiderData timerRemiderData : arrTimerReminderDBData) {
					if (TYPE_TIMER.equalsIgnoreCase(timerRemiderData.getType())
							&& timerRemiderData.getStatus() == 1
							&& Long.parseLong(timerRemiderData.getEndTime()) > System
									.currentTimeMillis()) {
						if (!Ma10IntentService.mapRunningTimer
								.containsKey(timerRemiderData.getId())) {
							// The remaining time is measured from the stored EndTime: an EndTime
							// 30000 ms ahead resumes with 30000 ms.
							resumeTimer(timerRemiderData.getId(), Long.parseLong(timerRemiderData.getEndTime())- System.currentTimeMillis());
						}
					}
				}
				isBindingFirstTime = false;
			}
			ma10AdapterItems = new MA10Adapter(mContext, R.layout.ma10_table_item,
					arrTimerReminderDBData, btnTextColor, "#ffffff", this, lvContent);

			lvContent.setAdapter(ma10AdapterItems);
			// IdFromInternalLink starts empty and is set only by an add command.
			if (IdFromInternalLink != null) {
				lvContent.setSelection(ma10AdapterItems
						.getPositionById(IdFromInternalLink));

				Utils.Logv(
						"posFromInternalLink",
						"posFromInternalLink " + IdFromInternalLink + " : "
								+ ma10AdapterItems
										.getPositionById(IdFromInternalLink));
			}

		} else {
			Utils.Logv("firstTime", "firstTime_onsetadapter_else");
			ma10AdapterItems.notifyDatasetChanged(arrTimerReminderDBData);
		}


		// An empty list shows the placeholder text; a non-empty one makes both tab buttons
		// visible, even after onPostExecute hid them for a configured type.
		if (arrTimerReminderDBData != null
				&& arrTimerReminderDBData.size() < 1) {
			tvaddrecords.setText("Nothing here yet... Add new!");
			tvaddrecords.setVisibility(View.VISIBLE);
		} else {
			btnAlarm.setVisibility(View.VISIBLE);
			btnTimer.setVisibility(View.VISIBLE);
			tvaddrecords.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the shared list from the table: a null or empty type selects every row, otherwise
	 * only rows whose Type equals the lowercased value. reminderType takes the argument, so
	 * callers needing another value restore it afterwards. The list is cleared before the cursor
	 * is read.
	 */
	private void bindList(String timerReminder_type)
			throws UnsupportedEncodingException {

		Utils.Logv("firstTime", "firstTime_onBindList");

		String sqlQry = "select * from '" + MA10_TABLE_NAME + "'";
		if (timerReminder_type != null && !timerReminder_type.equals("")) {
			sqlQry = "select * from '" + MA10_TABLE_NAME + "' where Type= '"
					+ timerReminder_type.toLowerCase() + "'";
		}
		reminderType = timerReminder_type;
		Cursor cur = dbProcessor.executeQuery(sqlQry);
		arrTimerReminderDBData.clear();
		// A null cursor or an empty result leaves the list empty.
		if (cur != null && cur.moveToFirst()) {
			do {

				String id = cur.getString(cur.getColumnIndex("Id"));
				String timerReminderTitle = URLDecoder.decode(
						cur.getString(cur.getColumnIndex("Title")), "utf-8");
				String timerReminderInterval = cur.getString(cur
						.getColumnIndex("Interval"));
				String timerReminderStartTime = cur.getString(cur
						.getColumnIndex("StartTime"));
				String timerReminderEndTime = cur.getString(cur
						.getColumnIndex("EndTime"));
				String timerReminderType = cur.getString(cur
						.getColumnIndex("Type"));
				String timerReminderEventIdentifier = cur.getString(cur
						.getColumnIndex("EventIdentifier"));
				String papertrellInternalLink = cur.getString(cur
						.getColumnIndex("PapertrellInternalLink"));
				int status = cur.getInt(cur.getColumnIndex("Status"));
				// During the first load a startNow id is remapped to its position in this list, so
				// JSON index 0 that is the third timer row becomes 2; an id whose row is already
				// started (non-zero Status) is dropped so setAdapter does not start it again.
				if (isBindingFirstTime) {
					if (hmapStartNowIds.containsKey(id)) {
						if (status != 0) {
							hmapStartNowIds.remove(id);
						} else {
							hmapStartNowIds.put(id,
									arrTimerReminderDBData.size());
						}
					}
				}
				String timeRemainingStr = cur.getString(cur
						.getColumnIndex("TimeRemaining"));
				// An empty or unparsable TimeRemaining, as parseJson inserts, is logged and read
				// as 0.
				long timeRemaining = 0;
				try {

					timeRemaining = Long.parseLong(timeRemainingStr);
				} catch (Exception exception) {
					CustomLog.writeCustomLog("MA10 bindList :- " + exception);
				}

				// Links are stored encoded by parseJson and decoded here.
				if (papertrellInternalLink != null) {
					try {
						papertrellInternalLink = URLDecoder.decode(
								papertrellInternalLink, "utf-8");
					} catch (UnsupportedEncodingException e) {
						CustomLog.writeCustomLog("MA10 bindList :- " + e);
						e.printStackTrace();
					}
				}

				TimerRemiderData timerRemiderData = new TimerRemiderData(id,
						timerReminderTitle, timerReminderInterval,
						timerReminderStartTime, timerReminderEndTime,
						timerReminderType, papertrellInternalLink,
						timerReminderEventIdentifier, status, timeRemaining);

				arrTimerReminderDBData.add(timerRemiderData);

			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}

	}

	/**
	 * Loads properties and rows off the UI thread with its own progress dialog. doInBackground
	 * reads properties first and calls publishProgress so setUI and setAddNewBtnBG run on the UI
	 * thread with those values, then fills the list. onPostExecute sets tab visibility, builds the
	 * adapter and highlights a tab.
	 */
	public class ParsepropertiesAsync extends AsyncTask<Void, Void, Result> {

		/**
		 * Separate from the activity's pdDialog, which link navigation uses.
		 */
		private ProgressDialog pdDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdDialog = Utils.getNewProgressDialog(mContext, "", false, true);
			pdDialog.show();

		}

		@Override
		protected Result doInBackground(Void... params) {

			parseProperties();

			publishProgress();
			// A type from the remindertype extra is loaded instead of the property's; bindList
			// leaves that type in reminderType, so onPostExecute treats it like a configured type
			// and hides both tabs.
			if (reminderTypeInternallink != null
					&& !reminderTypeInternallink.equals("")) {
				try {
					bindList(reminderTypeInternallink.toLowerCase());
				} catch (UnsupportedEncodingException e) {
					CustomLog.writeCustomLog("MA10 UnsupportedEncodingException :- " + e);
					e.printStackTrace();
				}
			} else {
				try {
					// With no configured type the timer list is loaded, as onPostExecute selects
					// the timer tab; reminderType stays empty so that both tabs show.
					String configuredType = reminderType;
					bindList(configuredType.equals("") ? TYPE_TIMER : configuredType);
					reminderType = configuredType;
				} catch (UnsupportedEncodingException e) {
					CustomLog.writeCustomLog("MA10 UnsupportedEncodingException :- " + e);
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			pdDialog.dismiss();
			pdDialog = null;
			// A timer or alarm type hides both tab buttons.
			if (reminderType != null) {
				if (reminderType.equalsIgnoreCase(TYPE_TIMER)) {
					btnAlarm.setVisibility(View.GONE);
					btnTimer.setVisibility(View.GONE);
				}
				if (reminderType.equalsIgnoreCase(TYPE_ALARM)) {
					btnAlarm.setVisibility(View.GONE);
					btnTimer.setVisibility(View.GONE);
				}
			}
			// With no type both tabs show and reminderType becomes timer, matching the timer rows
			// loaded in doInBackground.
			if (reminderType.equals("")) {
				btnAlarm.setVisibility(View.VISIBLE);
				btnTimer.setVisibility(View.VISIBLE);
				reminderType = TYPE_TIMER;
			}
			if (drSelector != null) {
				lvContent.setSelector(drSelector);
			}

			if (arrTimerReminderDBData != null) {
				setAdapter();
				// The highlight follows the type from the extras when one came in, otherwise
				// reminderType.
				if (reminderTypeInternallink != null) {
					setButtonStatus(reminderTypeInternallink.toLowerCase());
				} else {
					setButtonStatus(reminderType);
				}

			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			setUI();
			setAddNewBtnBG();
		}

	}

	/**
	 * Reads the component properties
	 */
	private void parseProperties() {
		// Uses only the first property map; with none, every field keeps its value and
		// reminderType stays as it was.
		ArrayList<HashMap<String, String>> arrListComponentProperties = DataProcessor
				.parseProperties("/sections/section[@name='ComponentProperties']/properties",
						componentData);

		if (arrListComponentProperties != null
				&& arrListComponentProperties.size() > 0) {
			mapProperties = arrListComponentProperties.get(0);

			try {
				// An unreadable ButtonTextColor falls back to 0x00FFFFFF, white with zero alpha.
				btnTextColor = TextUtils.parseStringToColor(mapProperties
						.get("ButtonTextColor"), "#ffffff");
			} catch (Exception exception) {
				btnTextColor = 0x00FFFFFF;
			}
			headerTitle = Utils.getKeyValue(mapProperties, "HeaderText", "");
			headerTxtColor = TextUtils.parseStringToColor(
					Utils.getKeyValue(mapProperties, "HeaderTextColor",
							"#ffffff"), "#ffffff");

			headerImage = Utils.getKeyValue(mapProperties,
					"HeaderBackground", HomeComponentProperties.getInstance()
							.getHeaderImagePath());
			// BgImage defaults to the string "#ffffff", while HeaderBackground defaults to the
			// home component's header image path.
			backgroundImage = Utils.getKeyValue(mapProperties, "BgImage",
					"#ffffff");
			reminderType = Utils.getKeyValue(mapProperties, "ReminderType", "");
			drSelector = ColorUtils.getLVSelector(mContext, Utils
					.getKeyValue(mapProperties, "SelectedItemColor", "#44bbbbbb"));

		}

	}

	/**
	 * Tab click: the view id set in init names the tab; SELECTED_TYPE is set, the list reloaded
	 * for that type, and the adapter built or refreshed with the matching highlight. The listener
	 * runs on the UI thread, so runOnUiThread runs the Runnable at once.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectedTabID = v.getId();

			switch (selectedTabID) {
			case BTN_TIMER_ID:
				Utils.Logv("firstTime", "firstTime_onTimerButton");

				try {
					SELECTED_TYPE = TYPE_TIMER;
					bindList(SELECTED_TYPE);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							setAdapter();
							lvContent.invalidate();
							ma10AdapterItems
									.notifyDatasetChanged(arrTimerReminderDBData);
							
							setButtonStatus(SELECTED_TYPE);
							
						}
					});
				} catch (UnsupportedEncodingException e) {
					CustomLog.writeCustomLog("MA10 onTimerCatch:- " + e);
					e.printStackTrace();
				}
				break;
			case BTN_ALARM_ID:
				Utils.Logv("firstTime", "firstTime_onAlarmButton");

				try {
					SELECTED_TYPE = TYPE_ALARM;
					bindList(SELECTED_TYPE);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							setAdapter();
							lvContent.invalidate();
							ma10AdapterItems
									.notifyDatasetChanged(arrTimerReminderDBData);
							setButtonStatus(SELECTED_TYPE);
						}
					});
				} catch (UnsupportedEncodingException e) {
					Log.e("onTimerCatch", "onTimerCatch " + e);
					CustomLog.writeCustomLog("MA10 onTimerCatch:- " + e);
					e.printStackTrace();
				}
				break;

			}

		}
	};

	/**
	 * Each store method writes one key through mSharedPreferences and commits synchronously.
	 */
	public void storeInstanceId(Context context, String instanceId) {
		Editor edit = mSharedPreferences.edit();
		edit.putString("instanceId", instanceId);
		edit.commit();
	}

	public void storeBaseDirectory(Context context, String baseDirectory) {
		Editor edit = mSharedPreferences.edit();
		edit.putString("baseDirectory", baseDirectory);
		edit.commit();
	}

	public void storeBookId(Context context, String bookId) {
		Editor edit = mSharedPreferences.edit();
		edit.putString("bookId", bookId);
		edit.commit();
	}

	private void storeBookName(Context context, String bookName) {
		Editor edit = mSharedPreferences.edit();
		edit.putString("bookName", bookName);
		edit.commit();
	}

	/**
	 * Uses a separate preferences file keyed by the absolute path of the book's
	 * PapertrellExtras.sqlite with the instance id as value; a later instance in the same book
	 * overwrites that entry, and onDeviceReboot visits each stored path.
	 */
	private void storeBookDbPath(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"ma10DbPath", Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		edit.putString(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID +"/" +"PapertrellExtras.sqlite" ).getAbsolutePath(), instanceId);
		edit.commit();



	}

	/**
	 * Reads the book id saved by storeBookId; "" when nothing was saved.
	 */
	public static String getBookId(Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(
				"ma10InstanceId", Context.MODE_PRIVATE);
		String bookid = savedSession.getString("bookId", "");
		return bookid;
	}

	/**
	 * The stored name is Uri-decoded on the way out.
	 */
	public static String getBookName(Context context) {
		SharedPreferences savedSession = context.getSharedPreferences("ma10InstanceId", Context.MODE_PRIVATE);
		String bookName = Uri.decode(savedSession.getString("bookName", ""));
		return bookName;
	}

	public static String getFromStoredBaseDirPref(Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(
				"ma10InstanceId", Context.MODE_PRIVATE);
		String basedir = savedSession.getString("baseDirectory", "");
		return basedir;
	}

	/**
	 * "" when initDB has never stored an id.
	 */
	public static String getInstanceId(Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(
				"ma10InstanceId", Context.MODE_PRIVATE);
		String instanceId = savedSession.getString("instanceId", "");
		return instanceId;
	}

	/**
	 * Restores instance id, book id, base directory and app name into this object and PapyrusConst
	 * from the "ma10InstanceId" preferences, then calls resetAlarmOnReboot for every database path
	 * saved by storeBookDbPath, with instanceId set to that entry's id. Only the given context is
	 * used, so no activity UI is needed.
	 */
	public void onDeviceReboot(Context mContext, boolean deviceReboot) {
		this.mContext = mContext;
		mSharedPreferences = mContext
				.getSharedPreferences("ma10InstanceId", Context.MODE_PRIVATE);
		Utils.Logv("devicereboot", "devicereboot_beforeinitDB");
		instanceId = getInstanceId(mContext);
		PapyrusConst.CURRENT_BOOK_ID = getBookId(mContext);
		PapyrusConst.PAPYRUS_BASE_DIRECTORY = getFromStoredBaseDirPref(mContext);
		PapyrusConst.APP_NAME = getBookName(mContext);
		SharedPreferences pref = mContext.getSharedPreferences(
				"ma10DbPath", Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : pref.getAll()
				.entrySet()) {

			  Utils.Logd("map values",entry.getKey() + ": " + entry.getValue().toString());
			instanceId = (String) entry.getValue();
			resetAlarmOnReboot(entry.getKey(), (String) entry.getValue(), mContext);

		}
	}

	/**
	 * Opens the book database at the given path directly, skipping a missing file, and sets
	 * MA10_TABLE_NAME for that instance. If the table exists, each row gets time = EndTime - now:
	 * a running timer with time left is rescheduled for that time through its TimerRemiderData, a
	 * running timer past its end is marked Status 2, and an alarm still ahead is rescheduled at
	 * its EndTime whatever its Status. Any exception is only printed.
	 */
	private void resetAlarmOnReboot(String deviceDbPath, String deviceInstanceID, Context mContext) {

			try {
				Utils.Logv("devicereboot", "devicereboot_afterinitDB");
				Utils.Logv("dbfile","dbfile" + deviceDbPath);
				File file=new File(deviceDbPath);
				if (!file.exists()){
					return;
				}
	        SQLiteDatabase rebootDb = SQLiteDatabase.openOrCreateDatabase(deviceDbPath, null);
			 MA10_TABLE_NAME = "MA10_"
					+ (deviceInstanceID != null ? TextUtils.replaceWith(
					deviceInstanceID, "-", "") : "");

			String sqlQry = "SELECT count(name) as tableCount FROM sqlite_master WHERE type='table' AND name='"
					+ MA10_TABLE_NAME + "'";
			Cursor cur = rebootDb.rawQuery(sqlQry, null);
			int tableCount = 0;
			if (cur != null && cur.moveToFirst()) {

				tableCount = cur.getInt(cur.getColumnIndex("tableCount"));

			}
			if (cur != null) {
				cur.close();
			}
			if (tableCount > 0) {
				Utils.Logv("devicereboot", "devicereboot_afterCursor");
				sqlQry = "select * from '" + MA10_TABLE_NAME + "'";

				cur = rebootDb.rawQuery(sqlQry, null);
				long rightnow = System.currentTimeMillis();
				if (cur != null && cur.moveToFirst()) {
					do {
						String id = cur.getString(cur.getColumnIndex("Id"));
						String timerReminderTitle = null;
						try {
							timerReminderTitle = URLDecoder.decode(
									cur.getString(cur.getColumnIndex("Title")),
									"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							timerReminderTitle = "";
						}
						String timerReminderInterval = cur.getString(cur
								.getColumnIndex("Interval"));
						String timerReminderStartTime = cur.getString(cur
								.getColumnIndex("StartTime"));
						String timerReminderEndTime = cur.getString(cur
								.getColumnIndex("EndTime"));
						String timerReminderType = cur.getString(cur
								.getColumnIndex("Type"));
						String timerReminderEventIdentifier = cur.getString(cur
								.getColumnIndex("EventIdentifier"));
						String papertrellInternalLink = cur.getString(cur
								.getColumnIndex("PapertrellInternalLink"));
						int status = cur.getInt(cur.getColumnIndex("Status"));
						String timeRemainingStr = cur.getString(cur
								.getColumnIndex("TimeRemaining"));

						if (papertrellInternalLink != null) {
							try {
								papertrellInternalLink = URLDecoder.decode(
										papertrellInternalLink, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						Utils.Logv("DEVICE REBOOTED", "     ");
						Utils.Logv("DEVICE REBOOTED", " *** START ***");
						Utils.Logv("DEVICE REBOOTED", "Id --> " + id);

						Utils.Logv("DEVICE REBOOTED", "timerReminderTitle --> "
								+ timerReminderTitle);
						Utils.Logv("DEVICE REBOOTED",
								"timerReminderInterval --> "
										+ timerReminderInterval);
						Utils.Logv("DEVICE REBOOTED",
								"timerReminderStartTime --> "
										+ timerReminderStartTime);
						Utils.Logv("DEVICE REBOOTED",
								"timerReminderEndTime --> "
										+ timerReminderEndTime);
						Utils.Logv("DEVICE REBOOTED",
								"timerReminderType --> " + timerReminderType);
						Utils.Logv("DEVICE REBOOTED",
								"timerReminderEventIdentifier --> "
										+ timerReminderEventIdentifier);
						Utils.Logv("DEVICE REBOOTED",
								"papertrellInternalLink --> "
										+ papertrellInternalLink);
						Utils.Logv("DEVICE REBOOTED", "status --> " + status);
						Utils.Logv("DEVICE REBOOTED", "timeRemainingStr --> "
								+ timeRemainingStr);
						Utils.Logv("DEVICE REBOOTED", "rightnow -->  "
								+ rightnow);
						long time = 0;
						try {
							// An EndTime 120000 ms ahead gives 120000; an unparsable EndTime
							// leaves 0, which counts as expired.
							time = Long.parseLong(timerReminderEndTime)
									- rightnow;
						} catch (Exception exception) {
						}
						Utils.Logv("DEVICE REBOOTED", "time -->  " + time);

						Utils.Logv("DEVICE REBOOTED", "**** END **** ");
						long timeRemaining = 0;
						try {
							timeRemaining = Long.parseLong(timeRemainingStr);
						} catch (Exception exception) {
						}
						TimerRemiderData timerRemiderData = new TimerRemiderData(
								id, timerReminderTitle, timerReminderInterval,
								timerReminderStartTime, timerReminderEndTime,
								timerReminderType, papertrellInternalLink,
								timerReminderEventIdentifier, status,
								timeRemaining);

						if (timerReminderType.equals(TYPE_TIMER)) {
							if (time > 0) {
								if (status == 1) {

									timerRemiderData.setTimerAlarm(false, id, time,
											mContext,
											timerReminderTitle,
											timerReminderInterval,
											timerReminderType);
								}
							} else if (status == 1) {
								// Only timers stored as running are marked finished; a
								// never-started timer has EndTime 0 and a negative time but keeps
								// Status 0.
								String updateQuery = "update " + MA10_TABLE_NAME
										+ " set Status='2',TimeRemaining='0' WHERE Id='" + id.replace("'", "''") + "'";
								Utils.Logv("update querydevicereboot", "update querydevicereboot " + updateQuery + ", type : " + timerReminderType + ", status :" + status);
								rebootDb.execSQL(updateQuery);
							}

						} else if (timerReminderType.equals(TYPE_ALARM)) {
							if (time > 0) {
								Utils.Logv("firstTime", "firstTime_setOrStopAlarm_onDeviceReboot");
								MA10AddNew.setOrStopAlarm(false,
										mContext, id, Long.parseLong(timerReminderEndTime),
										timerReminderTitle, timerReminderInterval,
										timerReminderType, false);
							}

						}
					} while (cur.moveToNext());
				}
				if (cur != null) {
					cur.close();
				}
			}
			rebootDb.close();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	/**
	 * Applies an add or clear command for the given instance in the background, through the same
	 * parseExtraData path onCreate uses.
	 */
	public void executeInComponent(Context context, String instanceID, Bundle bundle, WebView webview) {

		ExecuteInComponentAsync executeInComponentAsync = new ExecuteInComponentAsync(
				context, instanceID, bundle);
		AsyncTaskExecutor.executeConcurrently(executeInComponentAsync);
	}

	public class ExecuteInComponentAsync extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog pdDialog;
		private Bundle mBundle;

		/**
		 * Runs on the calling thread and sets instanceId, mContext, the table name and dbProcessor
		 * before the task runs, because parseExtraData in doInBackground writes through them.
		 */
		public ExecuteInComponentAsync(Context context, String instanceID,
									   Bundle bundle) {

			MA10.this.instanceId = instanceID;
			MA10.this.mContext = context;
			pdDialog = Utils.getNewProgressDialog(context, "", false, true);
			mBundle = bundle;

			dbProcessor = initDB(context, false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Here parseExtraData runs on a worker thread, unlike in onCreate.
			parseExtraData(mBundle);

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pdDialog.dismiss();
			pdDialog = null;

		}
	}

}
