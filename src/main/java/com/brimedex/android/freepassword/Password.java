package com.brimedex.android.freepassword;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Password {
    private Password() {}
    
    /**
     * The authority is the canonical name of com.brimedex.freeprovider.Password, so every URI
     * below points at the provider registered under that class name.
     */
    public static final String AUTHORITY = com.brimedex.freeprovider.Password.class.getCanonicalName();
    /**
     * LockPatternUtils.getPrefs opens this file, which holds the lockout deadline, the remaining
     * time and the permanent-lock flag.
     */
    public static final String PREFS = "tinyPassPrefs";
    /**
     * Follows the package name plus "_preferences" pattern that Android's PreferenceManager uses
     * for default preferences. getAttemptTimeout and getAttemptsBeforeLockout read the lockout
     * duration and attempt count from here.
     */
    public static final String SYSTEM_PREFS = "com.brimedex.android.freepassword_preferences";
    
    public static final class MasterPassword implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/master_password");
                
        /**
         * Column for the stored pattern bytes that checkPattern compares against the SHA-1 digest
         * of the entered pattern.
         */
        public static final String PASSWORD = "password";
        
        public static final String VISIBLE_PATTERN = "visible";
        
        public static final String HOURS_TO_LOCKOUT = "lockout_hours";
        
        public static final String DAYS_TO_LOCKOUT = "lockout_days";
        
        public static final String TACTILE_FEEDBACK = "tactile_feedback";
        
        public static final String ENABLED = "enabled";
        
        public static final String EVER_CHOSEN = "ever_chosen";
        
        public static final String ATTEMPTS_TO_LOCKOUT = "attempts";
    }
    
    public static final class Categories implements BaseColumns {
        private Categories() {}
        
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/categories");
        
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of categories.
         */
        public static final String CONTENT_TYPE = "vnd.brimedex.android.cursor.dir/vnd.brimedex.category";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single category.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.brimedex.android.cursor.item/vnd.brimedex.category";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "title COLLATE NOCASE ASC, modified ASC";

        public static final String TITLE = "title";
        
        public static final String MODIFIED_DATE = "modified";
        
        public static final String CREATED_DATE = "created";
        
    }
    
    /**
     * Credentials table
     */
    public static final class Credentials implements BaseColumns {
        private Credentials() {}
        
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/passwords");
        
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of credentials.
         */
        public static final String CONTENT_TYPE = "vnd.brimedex.android.cursor.dir/vnd.brimedex.password";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single credential.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.brimedex.android.cursor.item/vnd.brimedex.password";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "title COLLATE NOCASE ASC, modified ASC";

        public static final String CATEGORY = "category";
        
        public static final String TITLE = "title";
        
        public static final String USERNAME = "username";
        
        public static final String PASSWORD = "password";
        
        public static final String URL = "url";
        
        public static final String NOTES = "notes";
        
        public static final String MODIFIED_DATE = "modified";
        
        public static final String CREATED_DATE = "created";
    }
}
