package net.dravafen.papertrell.components.microapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.dravafen.papertrell.utils.Utils;

/**
 * Rebuilds the MA10 alarms and timers after a reboot; for a fired alarm shows its title and
 * tells an open MA10 (eventtype 6).
 */
public class Ma10AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Utils.Logv("Ma10AlarmReceiver", "boot completed");
			new MA10().onDeviceReboot(context, true);
			return;
		}
		String id = intent.getStringExtra("id");
		Utils.Logv("Ma10AlarmReceiver", "alarm " + id);
		Utils.showToast(context, intent.getStringExtra("title"));
		Intent event = new Intent(Ma10IntentService.ACTION_TIMER);
		event.putExtra("id", id);
		event.putExtra("eventtype", 6);
		context.sendBroadcast(event);
	}
}
