/*
 * Splits a link at the first '?' and accepts only a path with MA10 first and an instance id
 * second. It sets the shared current component to that id's XML file in the book folder. It then
 * starts MA10 with the query pairs, any extraData and the link as contextKey, all in one
 * serialized map.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.microapp.MA10;

/**
 * Opens an internal link, "&lt;ComponentType&gt;/&lt;instanceId&gt;" with an optional query, in
 * the component's activity; the query's pairs and the link travel in the extra "BundleExtra".
 */
public class NavigateToComponent {

	private static NavigateToComponent instance;

	public static NavigateToComponent getInstance() {
		if (instance == null) {
			instance = new NavigateToComponent();
		}
		return instance;
	}

	public void navigateToComponent(Context context, String link, boolean isFromHistory,
			HashMap<String, Object> extraData) {
		String[] pathAndQuery = link.split("\\?", 2);
		String[] path = pathAndQuery[0].split("/");
		// MA10/abc?x=1 passes. A link with another first segment or no id is logged and dropped.
		if (path.length < 2 || !path[0].equals("MA10")) {
			CustomLog.writeCustomLog("NavigateToComponent no component for :- " + link);
			return;
		}
		PapyrusConst.CURRENT_COMPONENT_DATA = new ComponentData(path[1], new File(
				PapyrusConst.getBookDirectory(), path[1] + ".xml"));

		HashMap<String, Object> hashMapExtra = new HashMap<String, Object>();
		if (extraData != null) {
			hashMapExtra.putAll(extraData);
		}
		if (pathAndQuery.length > 1) {
			for (String pair : pathAndQuery[1].split("&")) {
				// Values are URL-decoded but keys are not. A pair without '=' maps to an empty
				// string, and query pairs override extraData keys of the same name.
				String[] keyValue = pair.split("=", 2);
				hashMapExtra.put(keyValue[0],
						keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		hashMapExtra.put("contextKey", link);
		Bundle bundle = new Bundle();
		bundle.putSerializable("hashMapExtra", hashMapExtra);
		Intent intent = new Intent(context, MA10.class);
		// This flag is needed when context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("BundleExtra", bundle);
		context.startActivity(intent);
	}
}
