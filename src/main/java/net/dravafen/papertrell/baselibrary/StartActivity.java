package net.dravafen.papertrell.baselibrary;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import net.dravafen.papertrell.utils.NavigateToComponent;

/**
 * The launcher: opens the internal link given as the intent's data in the book of extra bookId.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri link = getIntent().getData();
		if (link != null) {
			PapyrusConst.PAPYRUS_BASE_DIRECTORY = getFilesDir().getAbsolutePath();
			PapyrusConst.CURRENT_BOOK_ID = getIntent().getStringExtra("bookId");
			NavigateToComponent.getInstance().navigateToComponent(this, link.toString(), false, null);
		}
		finish();
	}
}
