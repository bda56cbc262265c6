/*
 * Binds each timer or alarm row of the list it shares with MA10 to a ma10_table_item view. It
 * turns the row's buttons into codes for MA10.buttonClicked: 1 Start, 2 Resume, 3 Pause, 4 Reset,
 * 5 Delete, 6 On, 7 Off, and 8 for a click on the row. The update methods find a row by id, change
 * its status, remaining time or live count in place, and redraw. As the labels read it, status 1
 * is running or set, 0 is stopped (paused when time remains), and 2 is finished.
 */
package net.dravafen.papertrell.components.microapp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.dravafen.papertrell.utils.Utils;

/**
 * Shows the timers or alarms of MA10, one ma10_table_item row each; the row buttons and a click
 * on the row go back to MA10.buttonClicked with the row position as the view's tag.
 */
public class MA10Adapter extends ArrayAdapter<TimerRemiderData> {

	private static final String TAG = "MA10Adapter";

	private int resource;
	private ArrayList<TimerRemiderData> list;
	private int btnTextColor;
	private int textColor;
	private MA10 ma10;

	public MA10Adapter(Context context, int resource,
			ArrayList<TimerRemiderData> list, int btnTextColor,
			String textColor, MA10 ma10, ListView listView) {
		super(context, resource, list);
		this.resource = resource;
		this.list = list;
		this.btnTextColor = btnTextColor;
		// The colour is parsed once here, so a malformed colour string throws when the adapter is
		// built rather than on each row.
		this.textColor = Color.parseColor(textColor);
		this.ma10 = ma10;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row view carries its position as its tag, just as the row buttons do, so
				// MA10.buttonClicked reads the row the same way for every code.
				view.setTag(position);
				MA10Adapter.this.ma10.buttonClicked(view, 8);
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row may hold another position's values, so text, colours, visibility, tags
		// and listeners are all set again below on every call.
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(resource, parent,
					false);
		}
		TimerRemiderData data = list.get(position);
		TextView tvTitle = row.findViewById(R.id.tvItemTitle);
		TextView tvTime = row.findViewById(R.id.tvItemTime);
		Button btnMain = row.findViewById(R.id.btnItemMain);
		Button btnReset = row.findViewById(R.id.btnItemReset);
		Button btnDelete = row.findViewById(R.id.btnItemDelete);

		tvTitle.setText(data.getTimerReminderTitle());
		tvTitle.setTextColor(textColor);
		tvTime.setTextColor(textColor);

		if (MA10.TYPE_ALARM.equalsIgnoreCase(data.getType())) {
			// EndTime holds epoch milliseconds as text, and Long.parseLong throws if it is not a
			// number.
			String dateTime = new SimpleDateFormat("d/M/yyyy H:mm:ss",
					Locale.US).format(new Date(Long.parseLong(data.getEndTime())));
			tvTime.setText(data.getStatus() == 2 ? dateTime + "  Done" : dateTime);
			if (data.getStatus() == 1) {
				setButton(btnMain, "Off", 7, position);
			} else {
				setButton(btnMain, "On", 6, position);
			}
			btnReset.setVisibility(View.GONE);
		} else {
			// While non-empty, the service's running count is shown. A paused timer shows what was
			// left, so 90500 ms shows as 00:01:30. Otherwise the stored interval is shown.
			if (data.getStatus() == 1 && data.getTimerCount().length() > 0) {
				tvTime.setText(data.getTimerCount());
			} else if (data.getStatus() == 0 && data.getTimeRemaining() > 0) {
				tvTime.setText(formatMillis(data.getTimeRemaining()));
			} else {
				tvTime.setText(data.getTimerReminderInterval());
			}
			if (data.getStatus() == 1) {
				setButton(btnMain, "Pause", 3, position);
			} else if (data.getStatus() == 0 && data.getTimeRemaining() > 0) {
				setButton(btnMain, "Resume", 2, position);
			} else {
				setButton(btnMain, "Start", 1, position);
			}
			btnReset.setVisibility(View.VISIBLE);
			setButton(btnReset, "Reset", 4, position);
		}
		setButton(btnDelete, "Delete", 5, position);
		return row;
	}

	/**
	 * Sets the label, colour and row position as tag. On a click the button goes to MA10 with its
	 * code, and the list is redrawn in case MA10 changed the shared list.
	 */
	private void setButton(Button button, String text, final int code,
			int position) {
		button.setText(text);
		button.setTextColor(btnTextColor);
		button.setTag(position);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Utils.Logv(TAG, "button " + code + " on row " + view.getTag());
				ma10.buttonClicked(view, code);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Milliseconds as hh:mm:ss, as the rows and the service's ticks show them.
	 */
	static String formatMillis(long millis) {
		// Truncates to whole seconds, so 3725999 ms gives 3725 s and shows as 01:02:05. Hours do
		// not wrap, so 100 hours shows as 100:00:00.
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600,
				(seconds / 60) % 60, seconds % 60);
	}

	/**
	 * Linear search by id. It returns -1 for a null or unknown id, and then every update method
	 * does nothing.
	 */
	public int getPositionById(String id) {
		if (id != null) {
			for (int i = 0; i < list.size(); i++) {
				if (id.equals(list.get(i).getId())) {
					return i;
				}
			}
		}
		return -1;
	}

	public void updateOnTimerStart(String id, long endTime) {
		updateRow(id, 1, 0);
	}

	public void updateTimerCount(String id, String count) {
		int position = getPositionById(id);
		if (position > -1) {
			list.get(position).setTimerCount(count);
			notifyDataSetChanged();
		}
	}

	public void updateOnTimerFinish(String id) {
		updateRow(id, 2, 0);
	}

	public void updateonTimerReset(String id) {
		updateRow(id, 0, 0);
	}

	public void updateOnTimerPause(String id, long timeRemaining) {
		updateRow(id, 0, timeRemaining);
	}

	public void updateOnAlarmComplete(String id) {
		updateRow(id, 2, 0);
	}

	/**
	 * Sets the status and remaining time of the row id, clears its count and redraws the list.
	 */
	private void updateRow(String id, int status, long timeRemaining) {
		// Clearing the count makes getView fall back to the remaining time or interval instead of
		// a stale tick.
		int position = getPositionById(id);
		if (position > -1) {
			list.get(position).setStatus(status);
			list.get(position).setTimeRemaining(timeRemaining);
			list.get(position).setTimerCount("");
			notifyDataSetChanged();
		}
	}

	/**
	 * Redraws the rows; MA10 passes the list this adapter already holds.
	 */
	public void notifyDatasetChanged(ArrayList<TimerRemiderData> list) {
		notifyDataSetChanged();
	}
}
