package net.dravafen.papertrell.baselibrary;

import java.io.File;

/**
 * Properties of the book's home component that other components fall back on.
 */
public class HomeComponentProperties {

	private static HomeComponentProperties instance;

	public static HomeComponentProperties getInstance() {
		if (instance == null) {
			instance = new HomeComponentProperties();
		}
		return instance;
	}

	public String getHeaderImagePath() {
		return new File(PapyrusConst.getBookDirectory(), "header.png")
				.getAbsolutePath();
	}
}
