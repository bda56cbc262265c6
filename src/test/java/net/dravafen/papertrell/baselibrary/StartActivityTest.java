/*
 * Checks under Robolectric that StartActivity always finishes at once and passes a link on only
 * when the link names a known component. The first test writes an instance file and a header image
 * into the app's files folder, lets StartActivity start the next activity, then builds MA10 from
 * that intent and checks the header text, the empty-list text, the background colour, the header
 * image and the extras database. The second test feeds an intent with no data and one naming MA99,
 * and checks that neither starts anything.
 */
package net.dravafen.papertrell.baselibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import net.dravafen.papertrell.components.microapp.MA10;
import net.dravafen.papertrell.components.microapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start: StartActivity opens the link of its intent in MA10 on a sample book.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void linkOpensRemindersScreenOfInstance() throws Exception {
		// Runs AsyncTask bodies in place on the calling thread, so work queued on tasks is done
		// before setup() returns and the assertions can see it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sample");
		book.mkdirs();
		// The folder is named after the bookId extra and the file after the link's part after
		// "MA10/", so MA10 finds this instance; BgImage #336699 comes back below as 0xff336699,
		// because parseColor fills in full alpha.
		Files.writeString(new File(book, "ab-12-cd.xml").toPath(),
				"<sections><section name=\"ComponentProperties\"><properties>"
						+ "<HeaderText>My reminders</HeaderText><BgImage>#336699</BgImage>"
						+ "<HeaderBackground>header.png</HeaderBackground>"
						+ "</properties></section></sections>");
		try (FileOutputStream header = new FileOutputStream(new File(book, "header.png"))) {
			// A real 40 by 10 PNG, so header.png can be decoded and ivHeaderBG ends up holding a
			// drawable.
			Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, header);
		}
		Intent start = new Intent(Intent.ACTION_VIEW, Uri.parse("MA10/ab-12-cd")).putExtra("bookId", "sample");
		StartActivity startActivity = Robolectric.buildActivity(StartActivity.class, start).setup().get();
		assertTrue(startActivity.isFinishing());

		// The intent that StartActivity started before finishing is the only route into MA10 here.
		Intent opened = shadowOf(startActivity).getNextStartedActivity();
		MA10 ma10 = Robolectric.buildActivity(MA10.class, opened).setup().get();
		assertEquals("My reminders", ((TextView) ma10.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("Nothing here yet... Add new!",
				((TextView) ma10.findViewById(R.id.tvemptyview)).getText().toString());
		// Opening MA10 is enough to create the extras database inside the book folder.
		assertTrue(new File(book, "PapertrellExtras.sqlite").exists());
		assertEquals(0xff336699, ((ColorDrawable) ma10.findViewById(R.id.ivBG).getBackground()).getColor());
		assertNotNull(((ImageView) ma10.findViewById(R.id.ivHeaderBG)).getDrawable());
	}

	@Test
	public void noLinkOrUnknownComponentStartsNothing() {
		StartActivity plain = Robolectric.buildActivity(StartActivity.class, new Intent()).setup().get();
		assertTrue(plain.isFinishing());
		assertNull(shadowOf(plain).getNextStartedActivity());

		// An unknown component name still lets the activity run, but nothing is started.
		StartActivity unknown = Robolectric
				.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("MA99/x"))).setup().get();
		assertNull(shadowOf(unknown).getNextStartedActivity());
	}
}
