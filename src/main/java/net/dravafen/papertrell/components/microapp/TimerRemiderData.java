/*
 * Holds one MA10 row as read from its table. MA10Adapter changes its status and remaining time in
 * place as timer events arrive, and timerCount keeps the latest tick text. The two alarm methods
 * pass through to MA10AddNew.setOrStopAlarm, either turning a duration into a wall-clock moment or
 * cancelling by id.
 */
package net.dravafen.papertrell.components.microapp;

import android.content.Context;

/**
 * One timer or alarm row of an MA10 table, with the live count shown while a timer runs.
 */
public class TimerRemiderData {

	private String id;
	private String timerReminderTitle;
	private String timerReminderInterval;
	private String startTime;
	private String endTime;
	private String type;
	private String papertrellInternalLink;
	private String eventIdentifier;
	/**
	 * 0 is stopped or paused, 1 is running or set, and 2 is finished, as MA10Adapter reads it.
	 */
	private int status;
	/**
	 * Milliseconds left when a timer was paused, and 0 after start, finish or reset.
	 */
	private long timeRemaining;
	/**
	 * Starts empty, so MA10Adapter shows the interval or the remaining time until the first tick.
	 */
	private String timerCount = "";
	private String alarmDate;
	private String alarmTime;

	public TimerRemiderData(String id, String title, String interval,
			String startTime, String endTime, String type,
			String papertrellInternalLink, String eventIdentifier, int status,
			long timeRemaining) {
		this.id = id;
		this.timerReminderTitle = title;
		this.timerReminderInterval = interval;
		this.startTime = startTime;
		this.endTime = endTime;
		this.type = type;
		this.papertrellInternalLink = papertrellInternalLink;
		this.eventIdentifier = eventIdentifier;
		this.status = status;
		this.timeRemaining = timeRemaining;
	}

	public String getId() {
		return id;
	}

	public String getTimerReminderTitle() {
		return timerReminderTitle;
	}

	public String getTimerReminderInterval() {
		return timerReminderInterval;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getType() {
		return type;
	}

	public String getPapertrellInternalLink() {
		return papertrellInternalLink;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTimeRemaining() {
		return timeRemaining;
	}

	public void setTimeRemaining(long timeRemaining) {
		this.timeRemaining = timeRemaining;
	}

	public String getTimerCount() {
		return timerCount;
	}

	public void setTimerCount(String timerCount) {
		this.timerCount = timerCount;
	}

	public void setAlarmDate(String alarmDate) {
		this.alarmDate = alarmDate;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	/**
	 * Schedules the row's alarm millisLeft from now.
	 */
	public void setTimerAlarm(boolean b, String id, long millisLeft,
			Context context, String title, String interval, String type) {
		// A millisLeft of 60000 sets the alarm one minute from now. Zero or a negative value gives
		// a moment that is not ahead, and setOrStopAlarm skips it.
		MA10AddNew.setOrStopAlarm(b, context, id, System.currentTimeMillis()
				+ millisLeft, title, interval, type, false);
	}

	public void stopTimerAlarm(String id, Context context) {
		// Only the id matters for cancelling, because the empty extras still match the scheduled
		// intent.
		MA10AddNew.setOrStopAlarm(false, context, id, 0, "", "", "", true);
	}
}
