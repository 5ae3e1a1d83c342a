/*
 * Stores credentials and one master-password settings row in a local SQLite database, and exposes
 * the credentials table to other components as a content provider. The nested helper checks the
 * schema when it is constructed. On first run it creates the version, master-password and
 * credentials tables, and it keeps its own open database handle that its settings and credential
 * methods use directly. The provider's query, insert, update and delete methods instead get
 * handles through the helper's getReadableDatabase and getWritableDatabase. They turn passwords
 * and passwords/<id> URIs into SQL and notify observers of the URI after writes. Changing the
 * master password re-encrypts the password, username and notes of the stored credentials under the
 * new key.
 */
package com.brimedex.android.freepassword;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.brimedex.android.freepassword.domain.MasterPasswordEntry;
import com.brimedex.android.freepassword.domain.PasswordEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Provides access to a database of credentials. Each credential has a
 * title, username, password, notes and url, as well as the date it was
 * created and the last time it was modified.
 * 
 */
public class PasswordProvider extends ContentProvider
{

	private static final String	TAG									= "PasswordProvider";

	private static final String	DATABASE_NAME						= "tiny_password.db";
	/**
	 * Written into the dbversion table on creation and compared with the stored value each time
	 * the helper is constructed; a mismatch calls onUpgrade.
	 */
	private static final int	DATABASE_VERSION					= 1;
	/**
	 * created and modified hold epoch milliseconds as set by insert. changePassword treats
	 * password, username and notes as ciphertext or empty, and leaves title and url as they are.
	 */
	protected static final String CREATE_PASSWORD_SQL = "CREATE TABLE tiny_passwords ("
			                                                            + "_id INTEGER PRIMARY KEY,"                            
			                                                            + "title TEXT,"
			                                                            + "username TEXT, "
			                                                            + "password TEXT, "
			                                                            + "notes TEXT, "
			                                                            + "url TEXT, "
			                                                            + "created INTEGER," 
			                                                            + "modified INTEGER"
			                                                            + ");";
	/**
	 * Holds one row, inserted by initTableMasterPassword. password is the byte array that
	 * changePassword passes to SimpleCrypto as the key, and the flag columns store booleans as 0
	 * or 1.
	 */
	protected	static	final	String		CREATE_MASTER_PASSWORD_SQL	=	"CREATE TABLE master_password ("
			+	"_id INTEGER PRIMARY KEY,"
			+	"password BLOB,"
			+ "ever_chosen INTEGER, "
			+ "enabled INTEGER,"
			+ "visible INTEGER,"
			+ "tactile_feedback INTEGER,"
			+	"attempts INTEGER,"
			+ "lockout_days INTEGER,"
			+ "lockout_hours INTEGER"
			+   ");";

	/**
	 * One-row table whose single value the helper constructor compares with DATABASE_VERSION.
	 */
	protected	final static	String		DBVERSION_CREATE	= "CREATE TABLE dbversion ("
				+ "version integer not null"
				+ ");";

		/**
		 * Used only by deleteDatabase, which recreates the table right after dropping it.
		 */
		protected	final static	String	DROP_PASSWORD_SQL			= "drop table tiny_passwords;";
		protected	final static	String	DROP_PASSWORD_MASTER_SQL	= "drop table master_password;";
		protected	final static	String	DROP_VERSION_SQL			= "drop table dbversion;";

		private	final static	String		TABLE_DBVERSION	= "dbversion";

		private	final static	String		PASSWORD_TABLE_NAME				= "tiny_passwords";
		private	final static	String		PASSWORD_MASTER_TABLE_NAME		= "master_password";

		/**
		 * Filled in the static block and installed on the query builder so that requested column
		 * names map onto table columns.
		 */
		private	static	HashMap<String,String>	sPasswordProjectionMap;

		/**
		 * Match codes that sUriMatcher returns for the collection URI and for a single row
		 * addressed by numeric id.
		 */
		private	static	final	int	PASSWORDS	= 1;
	    private static final int PASSWORD_ID = 2;

		private	static	final	UriMatcher	sUriMatcher;

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	
	public static	class	DatabaseHelper	extends SQLiteOpenHelper
	{

		/**
		 * Handle opened by the constructor and used by the settings, credential and deleteDatabase
		 * methods below. It is separate from the handles the superclass hands out through
		 * getReadableDatabase and getWritableDatabase.
		 */
		private	SQLiteDatabase db;

		DatabaseHelper(Context context)
		{
			super(context,DATABASE_NAME,null,DATABASE_VERSION);

			// SQL errors anywhere in the check are logged and swallowed, so the helper is still
			// built; if the open itself fails, db stays null.
			try
			{
				// Opening the file directly lets the schema check run at construction, before any
				// provider call asks the superclass for a handle.
				db = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE,null);

				// does database already exist?
				Cursor c = db.query("sqlite_master",new String[] { "name" },
						"type='table' and name='dbversion'",null,null,null,null);

				// Zero rows means dbversion is missing, which is taken to mean a fresh database;
				// the other tables are assumed to exist whenever dbversion does.
				int numRows  = c.getCount();
				if(numRows < 1)
				{
					// database or table does not exist
					onCreate(db);
				}
				else
				{
					// Stays 0 if the table is empty or unreadable, so either case also counts as a
					// version mismatch.
					int	version	= 0;

					try
					{
						Cursor versionCursor = db.query(true,TABLE_DBVERSION,
								new String[] {
									"version"
								},
								null,
								null,
								null,
								null,
								null,
								null);

						if(versionCursor.getCount() > 0)
						{
							// Get dbversion (first/only column)
							versionCursor.moveToFirst();
							version	= versionCursor.getInt(0);
						}

						versionCursor.close();
					}
					catch(Exception e)
					{
						// version stays 0 if the version table cannot be read
						Log.d(TAG,"error querying dbversion: " + e.getMessage());
					}

					// For example, a stored 1 equals DATABASE_VERSION and nothing happens, while a
					// stored 0 leads to onUpgrade(db, 0, 1).
					if(version != DATABASE_VERSION)
					{
						onUpgrade(db,version,DATABASE_VERSION);
						Log.e(TAG,"database version mismatch");
					}
				}
				c.close();
			}
			catch(SQLException e)
			{
				Log.d(TAG,"SQLite exception: " + e.getLocalizedMessage());
			}

		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{

			// All three steps share one try, so an exception in an earlier step skips the later
			// ones and is only logged.
			try
			{

				initTableVersion(db);
				initTableMasterPassword(db);
				initTablePasswords(db);

			}
			catch(Exception e)
			{
				Log.d(TAG,e.getMessage());
			}

		}

		/**
		 * The update methods below change this row in place and never insert, so it must exist.
		 * Its defaults are enabled, visible and ever_chosen off, tactile_feedback on, 3 attempts
		 * and no lockout.
		 */
		private	void	initTableMasterPassword(SQLiteDatabase db)
		{
			db.execSQL(CREATE_MASTER_PASSWORD_SQL);

			// insert one (empty) row
			ContentValues initialValues = new ContentValues();
			initialValues.put("password","");
			initialValues.put("enabled",0);
			initialValues.put("visible",0);
			initialValues.put("ever_chosen",0);
			initialValues.put("tactile_feedback",1);
			initialValues.put("attempts",3);
			initialValues.put("lockout_days",0);
			initialValues.put("lockout_hours",0);

			db.insert(PASSWORD_MASTER_TABLE_NAME,null,initialValues);
		}

		private	void	initTableVersion(SQLiteDatabase db)
		{
			db.execSQL(DBVERSION_CREATE);

			// put a row in the dbversion table
			ContentValues args = new ContentValues();
			args.put("version",DATABASE_VERSION);
			db.insert(TABLE_DBVERSION,null,args);
		}

		private	void	initTablePasswords(SQLiteDatabase db)
		{
			db.execSQL(CREATE_PASSWORD_SQL);
		}

		/**
		 * Only logs the two versions; no table or row is changed here.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion)
		{
			Log.w(TAG,"Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
		}

		/**
		 * The current key is read before updatePassword overwrites it, because each stored field
		 * must be decrypted with the old key and then encrypted with pattern. Rows are handled one
		 * at a time, so a row that fails is logged and left as it was while the loop goes on to
		 * the next row.
		 */
		public void changePassword(byte[] pattern)
		{

			byte[] oldMasterPass = getPassword().getPassword();
			updatePassword(pattern);

			// Reads all columns so that _id is available for the per-row update.
			Cursor c = db.query(PASSWORD_TABLE_NAME,null,null,null,null,null,null);

			while(c.moveToNext())
			{

				String oldPass = c.getString(c.getColumnIndex("password"));
				String oldUser = c.getString(c.getColumnIndex("username"));
				String oldNotes = c.getString(c.getColumnIndex("notes"));
				String newPass, newUser, newNotes;

				try
				{
					// An empty or missing field was never encrypted; it is stored encrypted as "".
					oldPass = TextUtils.isEmpty(oldPass) ? "" : SimpleCrypto.decrypt(oldMasterPass,oldPass);
					oldUser = TextUtils.isEmpty(oldUser) ? "" : SimpleCrypto.decrypt(oldMasterPass,oldUser);
					oldNotes = TextUtils.isEmpty(oldNotes) ? "" : SimpleCrypto.decrypt(oldMasterPass,oldNotes);

					newPass = SimpleCrypto.encrypt(pattern,oldPass);
					newUser = SimpleCrypto.encrypt(pattern,oldUser);
					newNotes = SimpleCrypto.encrypt(pattern,oldNotes);

					ContentValues newValues = new ContentValues();
					newValues.put("password",newPass);
					newValues.put("username",newUser);
					newValues.put("notes",newNotes);

					// Title and url are not in newValues, so they keep their stored values.
					db.update(PASSWORD_TABLE_NAME,newValues,"_id = ?",new String[] { c.getString(c.getColumnIndex("_id")), });

				}
				catch(Exception e)
				{
					Log.e(TAG,"encryption/decryption failed, abort change pass",e);
				}

			}
			c.close();

		}

		/**
		 * Passes no where clause, so every row of master_password is updated; the table is
		 * expected to hold only the row from initTableMasterPassword. The other columns are left
		 * unchanged.
		 */
		public void updatePassword(byte[] pattern)
		{

			ContentValues initialValues = new ContentValues();

			initialValues.put("password",pattern);

			try
			{
				db.update(PASSWORD_MASTER_TABLE_NAME,initialValues,null,null);
			}
			catch(SQLException e)
			{
				Log.d(TAG,"SQLite exception: " + e.getLocalizedMessage());
			}

		}

		/**
		 * Follows the same single-row update pattern as updatePassword(byte[]): true is stored as
		 * 1, false as 0, and SQL errors are only logged.
		 */
		public void updateVisible(boolean visible)
		{

			ContentValues initialValues = new ContentValues();

			initialValues.put("visible",visible ? 1 : 0);

			try
			{
				db.update(PASSWORD_MASTER_TABLE_NAME,initialValues,null,null);
			}
			catch(SQLException e)
			{
				Log.d(TAG,"SQLite exception: " + e.getLocalizedMessage());
			}

		}

		public void updateEnabled(boolean enabled)
		{

			ContentValues initialValues = new ContentValues();

			initialValues.put("enabled",enabled ? 1 : 0);

			try
			{
				db.update(PASSWORD_MASTER_TABLE_NAME,initialValues,null,null);
			}
			catch(SQLException e)
			{
				Log.d(TAG,"SQLite exception: " + e.getLocalizedMessage());
			}

		}

		public void updateEverChosen(boolean everChosen)
		{

			ContentValues initialValues = new ContentValues();

			initialValues.put("ever_chosen",everChosen ? 1 : 0);

			try
			{
				db.update(PASSWORD_MASTER_TABLE_NAME,initialValues,null,null);
			}
			catch(SQLException e)
			{
				Log.d(TAG,"SQLite exception: " + e.getLocalizedMessage());
			}

		}

		/**
		 * After creation this column is 1, as set in initTableMasterPassword.
		 */
		public void updateTactileFeedback(boolean feedbackEnabled)
		{

			ContentValues initialValues = new ContentValues();

			initialValues.put("tactile_feedback",feedbackEnabled ? 1 : 0);

			try
			{
				db.update(PASSWORD_MASTER_TABLE_NAME,initialValues,null,null);
			}
			catch(SQLException e)
			{
				Log.d(TAG,"SQLite exception: " + e.getLocalizedMessage());
			}

		}

		/**
		 * Writes all eight settings columns at once, unlike the single-field updaters. It targets
		 * _id = 1, the id SQLite gives the first row inserted into an empty table.
		 */
		public void updatePassword(MasterPasswordEntry entry)
		{
			ContentValues initialValues = new ContentValues();

			initialValues.put("password",entry.getPassword());
			initialValues.put("enabled",entry.isEnabled() ? 1 : 0);
			initialValues.put("visible",entry.isVisible() ? 1 : 0);
			initialValues.put("ever_chosen",entry.isEverChosen() ? 1 : 0);
			initialValues.put("tactile_feedback",entry.isTactileFeedback()
					? 1 : 0);
			initialValues.put("attempts",entry.getAttempts());
			initialValues.put("lockout_days",entry.getLockoutDays());
			initialValues.put("lockout_hours",entry.getLockoutHours());

			try
			{
				db.update(PASSWORD_MASTER_TABLE_NAME,initialValues,
						"_id = 1",null);
			}
			catch(SQLException e)
			{
				Log.d(TAG,"SQLite exception: " + e.getLocalizedMessage());
			}
		}

		/**
		 * Get the row with the password
		 * 
		 * @return entry
		 */
		
		public	MasterPasswordEntry	getPassword()
		{
			// When the table is missing or empty, the query or the getBlob that follows
			// moveToFirst throws, and this default entry is returned from the catch.
			MasterPasswordEntry	entry	= new MasterPasswordEntry();
			// return empty pass and lock status if not exist
			try
			{
				Cursor c = db.query(PASSWORD_MASTER_TABLE_NAME,
						new String[] {
								"_id","password","enabled","visible","ever_chosen",
								"tactile_feedback","attempts","lockout_days","lockout_hours"
						}
						,null,null,null,null,null);
				// Only the first row is read. Indices 1 to 8 follow the projection order above,
				// and index 0 (_id) is not used.
				c.moveToFirst();
				entry.setPassword(c.getBlob(1));
				entry.setEnabledInt(c.getInt(2));
				entry.setVisibleInt(c.getInt(3));
				entry.setEverChosenInt(c.getInt(4));
				entry.setTactileFeedbackInt(c.getInt(5));
				entry.setAttempts(c.getInt(6));
				entry.setLockoutDays(c.getInt(7));
				entry.setLockoutHours(c.getInt(8));
				c.close();
			}
			catch(Exception e)
			{
				Log.e(TAG,"master_password does not exist");
			}
			return entry;
		}

		/**
		 * Unlike the provider's insert, this fills in no created or modified time and no defaults;
		 * the entry's values are stored exactly as it holds them.
		 */
		public void addPassword(PasswordEntry password)
		{
			ContentValues initialValues = new ContentValues();

			initialValues.put("title",password.getTitle());
			initialValues.put("url",password.getUrl());
			initialValues.put("username",password.getUsername());
			initialValues.put("password",password.getPassword());
			initialValues.put("notes",password.getNotes());

			try
			{
				db.insert(PASSWORD_TABLE_NAME,null,initialValues);
			}
			catch(SQLException e)
			{
				Log.d(TAG,"SQLite exception: " + e.getLocalizedMessage());
			}

		}

		public List<PasswordEntry> fetchAllRows()
		{
			List<PasswordEntry> ret = new ArrayList<PasswordEntry>();
			try
			{
				Cursor c = db.query(
						PASSWORD_TABLE_NAME,
						new String[] {
								"_id","title","url","username","password",
								"notes","created","modified"
						},
						null,
						null,
						null,
						null,
						null);

				// Counting first and stepping with moveToNext reads each row once. With zero rows
				// the loop body never runs and an empty list is returned.
				int numRows = c.getCount();
				c.moveToFirst();
				for(int i = 0; i < numRows; ++i)
				{
					PasswordEntry row = new PasswordEntry();
					// Column indices follow the projection order, from 0 (_id) to 7 (modified).
					row.setId(c.getLong(0));
					row.setTitle(c.getString(1));
					row.setUrl(c.getString(2));
					row.setUsername(c.getString(3));
					row.setPassword(c.getString(4));
					row.setNotes(c.getString(5));
					row.setCreated(c.getLong(6));
					row.setModified(c.getLong(7));
					ret.add(row);
					c.moveToNext();
				}
				c.close();
			}
			catch(SQLException e)
			{
				Log.d(TAG,"SQLite exception: " + e.getLocalizedMessage());
			}

			return ret;
		}

		/**
		 * Only the credentials table is dropped and recreated, so all credentials are removed
		 * while master_password and dbversion keep their rows.
		 */
		public void deleteDatabase()
		{
			// Dropping tables
			try
			{
				db.execSQL(DROP_PASSWORD_SQL);
				// create it again
				db.execSQL(CREATE_PASSWORD_SQL);
			}
			catch(SQLException e)
			{
				Log.d(TAG,"SQLite exception: " + e.getLocalizedMessage());
			}

		}

		/**
		 * super.close closes only handles the superclass opened. The constructor's separate handle
		 * is closed here and set to null, so a repeated close skips it.
		 */
		@Override
		public synchronized void close()
		{

			super.close();

			if(db != null)
			{
				db.close();
				db = null;
			}
		}
	}

	private DatabaseHelper mOpenHelper;

	/**
	 * Building the helper runs its schema check right away, so the tables exist before the first
	 * query; returning true reports the provider as loaded.
	 */
	@Override
	public boolean onCreate()
	{
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	  /**
	   * The projection map translates requested column names. For passwords/<id> the id is added
	   * to the WHERE clause, and UriMatcher matches that pattern only when the segment is numeric.
	   */
	  @Override
	    public Cursor query(Uri uri, String[] projection, String selection,
	            String[] selectionArgs, String sortOrder) {
	        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

	        switch (sUriMatcher.match(uri)) {
	        case PASSWORDS:
	            qb.setTables(PASSWORD_TABLE_NAME);
	            qb.setProjectionMap(sPasswordProjectionMap);
	            break;
	        case PASSWORD_ID:
	            qb.setTables(PASSWORD_TABLE_NAME);
	            qb.setProjectionMap(sPasswordProjectionMap);
	            // For passwords/42 the path segments are [passwords, 42], so this adds _id=42
	            // alongside any selection the caller gives.
	            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
	            break;
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	        }

	        // If no sort order is specified use the default
	        String orderBy;
	        if (TextUtils.isEmpty(sortOrder)) {
	            orderBy = Password.Credentials.DEFAULT_SORT_ORDER;
	        } else {
	            orderBy = sortOrder;
	        }

	        // Get the database and run the query
	        SQLiteDatabase db = null;
	        try {
	        	db = mOpenHelper.getReadableDatabase();
	        } catch (Exception e) {
	        	Log.d(TAG, e.getLocalizedMessage());
	        }
	        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

	        // Tell the cursor what uri to watch, so it knows when its source data changes
	        c.setNotificationUri(getContext().getContentResolver(), uri);
	        return c; 
	    }

	    /**
	     * Maps the collection URI to the directory type and an id URI to the single-item type,
	     * both defined in Password.Credentials.
	     */
	    @Override
	    public String getType(Uri uri) {
	        switch (sUriMatcher.match(uri)) {
	        case PASSWORDS:
	            return Password.Credentials.CONTENT_TYPE;

	        case PASSWORD_ID:
	            return Password.Credentials.CONTENT_ITEM_TYPE;

	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	        }
	    }

	    @Override
	    public Uri insert(Uri uri, ContentValues initialValues) {
	        // Validate the requested uri
	        if (sUriMatcher.match(uri) != PASSWORDS) {
	            throw new IllegalArgumentException("Unknown URI " + uri);
	        }

	        // Copying keeps the defaults added below out of the caller's object; null is treated
	        // as no values.
	        ContentValues values;
	        if (initialValues != null) {
	            values = new ContentValues(initialValues);
	        } else {
	            values = new ContentValues();
	        }

	        // One timestamp serves both fields, so a new row starts with created equal to
	        // modified.
	        Long now = Long.valueOf(System.currentTimeMillis());

	        // Make sure that the fields are all set
	        if (values.containsKey("created") == false) {
	            values.put("created", now);
	        }

	        if (values.containsKey("modified") == false) {
	            values.put("modified", now);
	        }

	        if (values.containsKey("title") == false) {
	            values.put("title", "");
	        }

	        if (values.containsKey("username") == false) {
	            values.put("username", "");
	        }

	        if (values.containsKey("password") == false) {
	            values.put("password", "");
	        }

	        if (values.containsKey("notes") == false) {
	            values.put("notes", "");
	        }

	        if (values.containsKey("url") == false) {
	            // A missing url defaults to the scheme prefix rather than to an empty string.
	            values.put("url", "http://");
	        }

	        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	        // title is the null-column hack for SQLite inserts. insert returns -1 on failure,
	        // which fails the rowId > 0 test and reaches the exception below.
	        long rowId = db.insert(PASSWORD_TABLE_NAME, "title", values);
	        if (rowId > 0) {
	            // The new id is appended to Password.Credentials.CONTENT_URI, so row 12 gives that
	            // URI plus /12, and observers of it are notified.
	            Uri passwordUri = ContentUris.withAppendedId(Password.Credentials.CONTENT_URI, rowId);
	            getContext().getContentResolver().notifyChange(passwordUri, null);
	            return passwordUri;
	        }

	        throw new SQLException("Failed to insert row into " + uri);
	    }

	    @Override
	    public int delete(Uri uri, String where, String[] whereArgs) {
	        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	        int count;
	        switch (sUriMatcher.match(uri)) {
	        case PASSWORDS:
	            count = db.delete(PASSWORD_TABLE_NAME, where, whereArgs);
	            break;

	        case PASSWORD_ID:
	            String passwordId = uri.getPathSegments().get(1);
	            // The caller's where is wrapped in parentheses and joined to the id with AND, so
	            // passwords/7 with where title=? becomes _id=7 AND (title=?); whereArgs bind only
	            // the caller's placeholders.
	            count = db.delete(PASSWORD_TABLE_NAME, "_id=" + passwordId
	                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
	            break;

	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	        }

	        // Observers of the request URI are notified even when count is 0.
	        getContext().getContentResolver().notifyChange(uri, null);
	        return count;
	    }

	    /**
	     * Mirrors delete, with the same URI handling and id-plus-where combination, and returns
	     * the number of rows changed.
	     */
	    @Override
	    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
	        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	        int count;
	        switch (sUriMatcher.match(uri)) {
	        case PASSWORDS:
	            count = db.update(PASSWORD_TABLE_NAME, values, where, whereArgs);
	            break;

	        case PASSWORD_ID:
	            String passwordId = uri.getPathSegments().get(1);
	            count = db.update(PASSWORD_TABLE_NAME, values, "_id=" + passwordId
	                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
	            break;

	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	        }

	        getContext().getContentResolver().notifyChange(uri, null);
	        return count;
	    }

	    static {
	        // NO_MATCH makes unknown URIs return -1, which reaches the default branches that throw
	        // IllegalArgumentException; # matches only a numeric path segment.
	        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	        sUriMatcher.addURI(Password.AUTHORITY, "passwords", PASSWORDS);
	        sUriMatcher.addURI(Password.AUTHORITY, "passwords/#", PASSWORD_ID);

	        // Each public column maps to itself.
	        sPasswordProjectionMap = new HashMap<String, String>();
	        sPasswordProjectionMap.put("_id", "_id");
	        sPasswordProjectionMap.put("title", "title");
	        sPasswordProjectionMap.put("username", "username");
	        sPasswordProjectionMap.put("password", "password");
	        sPasswordProjectionMap.put("notes", "notes");
	        sPasswordProjectionMap.put("url", "url");
	        sPasswordProjectionMap.put("created", "created");
	        sPasswordProjectionMap.put("modified", "modified");
	    }

}
