package com.brimedex.freeprovider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines additional data that isn't defined anywhere else.
 */
public final class Password {

	public static final String PREFS = "tinyPassPrefs";

	public static final class Credentials implements BaseColumns {
		/**
		 * The authority is the class's canonical name, "com.brimedex.freeprovider.Password", so
		 * renaming or moving the class changes this URI.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://" + Password.class.getCanonicalName()
						+ "/credentials");

		public static final String TITLE = "title";

		public static final String USERNAME = "username";

		public static final String PASSWORD = "password";

		/**
		 * Titles sort case-insensitively, so "abc" and "ABC" sit together; equal titles fall back
		 * to oldest modification first.
		 */
		public static final String DEFAULT_SORT_ORDER = TITLE
				+ " COLLATE NOCASE ASC, " + Credentials.MODIFIED_DATE + " ASC";

		public static final String CREATED_DATE = "created";

		public static final String MODIFIED_DATE = "modified";

	}

}
