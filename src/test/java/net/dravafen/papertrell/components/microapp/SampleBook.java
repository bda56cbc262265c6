package net.dravafen.papertrell.components.microapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.NavigateToComponent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A small book in the app's files folder, and MA10 opened on one of its instances by a link.
 */
class SampleBook {

	static final String BOOK_ID = "book1";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Writes the instance's properties and makes the book current; AsyncTasks run in place. */
	static void write(String instanceId) throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Ma10IntentService.mapRunningTimer.clear();
		PapyrusConst.PAPYRUS_BASE_DIRECTORY = app().getFilesDir().getAbsolutePath();
		PapyrusConst.CURRENT_BOOK_ID = BOOK_ID;
		File folder = new File(app().getFilesDir(), BOOK_ID);
		folder.mkdirs();
		Files.writeString(new File(folder, instanceId + ".xml").toPath(),
				"<sections><section name=\"ComponentProperties\"><properties>"
						+ "<HeaderText>Reminders</HeaderText><HeaderTextColor>#ffffff</HeaderTextColor>"
						+ "<ButtonTextColor>#000000</ButtonTextColor><BgImage>#336699</BgImage>"
						+ "<HeaderBackground>header.png</HeaderBackground><ReminderType></ReminderType>"
						+ "</properties></section></sections>");
	}

	/** Opens MA10 on link as NavigateToComponent starts it. */
	static MA10 open(String link) throws IOException {
		write(link.split("[/?]")[1]);
		NavigateToComponent.getInstance().navigateToComponent(app(), link, false, null);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return Robolectric.buildActivity(MA10.class, intent).setup().get();
	}

	/** The query pairs and link that an intent from NavigateToComponent carries. */
	@SuppressWarnings("unchecked")
	static HashMap<String, Object> extras(Intent intent) {
		return (HashMap<String, Object>) intent.getBundleExtra("BundleExtra").getSerializable("hashMapExtra");
	}

	/** A link that adds the reminders of a JSON array. */
	static String addLink(String instanceId, String json) {
		return "MA10/" + instanceId + "?method=addreminder&parameters="
				+ URLEncoder.encode(json, StandardCharsets.UTF_8);
	}

	static String item(String id, String type, String time, String date, boolean startNow, String link) {
		return "{\"id\":\"" + id + "\",\"title\":\"T " + id + "\",\"type\":\"" + type + "\",\"time\":\""
				+ time + "\",\"date\":\"" + date + "\",\"startNow\":\"" + startNow
				+ "\",\"papertrellInternalLink\":\"" + link + "\"}";
	}

	/** A column of a row in the instance table that MA10 uses now. */
	static String column(String column, String id) {
		Cursor cursor = new DBProcessor(app(), 1)
				.executeQuery("select " + column + " from " + MA10.MA10_TABLE_NAME + " where Id='" + id + "'");
		return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
	}
}
