package com.brimedex.android.freepassword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.brimedex.android.freepassword.domain.PasswordEntry;
import com.brimedex.android.importer.CsvImporter;
import com.brimedex.android.importer.TinyPasswordCsvImporter;
import com.brimedex.android.list.CredentialListAdapter;
import au.com.bytecode.opencsv.CSVWriter;
import com.brimedex.android.utils.ImageUtils;
import com.brimedex.android.utils.UrlUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class CredentialsList extends BaseSecureActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	public static final int MENU_ITEM_DELETE = Menu.FIRST;
	public static final int MENU_ITEM_INSERT = Menu.FIRST + 1;
	public static final int MENU_ITEM_PREFS = Menu.FIRST + 2;

	public static final int MENU_ITEM_EXPORT = Menu.FIRST + 3;
	public static final int MENU_ITEM_IMPORT = Menu.FIRST + 4;

	public static final int MENU_ITEM_EXIT = Menu.FIRST + 5;
	public static final int MENU_ITEM_COPY_PASSWORD = Menu.FIRST + 6;

	public static final int MENU_ITEM_HELP = Menu.FIRST + 7;
	
	private static final String TAG = "PasswordsList";

	private static final String[] PROJECTION = new String[]{"_id",
			"title", "username",
			"url" };

	private static final int COLUMN_INDEX_TITLE = 1;

	// signals the main view that the import has finished
	protected static final int MSG_IMPORT = 257;

	protected static final int MSG_FILLDATA = MSG_IMPORT + 1;

	private String importMessage = "";

	private static final int IMPORT_PROGRESS_KEY = 0;

	private int importedEntries = 0;

	private static final CsvImporter[] importers = new CsvImporter[] {
		new TinyPasswordCsvImporter() };

	private final String EXPORT_FILENAME = new File(Environment.getExternalStorageDirectory(), "tinypassword.csv").getPath();

	private ListView listView;

	private PasswordProvider.DatabaseHelper dbHelper;

	private Thread importThread = null;

	private Typeface tf;
	private Typeface tfb;

	private boolean importDeletedDatabase = false;

	private byte[] masterPattern;

	@Override
	protected void onCreateSecure(Bundle savedInstanceState) {
		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dbHelper = new PasswordProvider.DatabaseHelper(this);
		setContentView(R.layout.password_list);

		Intent intent = getIntent();
		if (intent.getData() == null) {
			intent.setData(Password.Credentials.CONTENT_URI);
		}

		ImageButton addButton = (ImageButton) findViewById(R.id.button_add);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CredentialsList.this.startActivity(new Intent(Intent.ACTION_INSERT, getIntent()
						.getData(), CredentialsList.this, CredentialEditor.class));

			}
		});

		getListView().setOnItemLongClickListener(this);

		getListView().setFastScrollEnabled(true);
		getListView().setSmoothScrollbarEnabled(true);

		tfb = Typeface.createFromAsset(getAssets(), "fonts/HelveticaWorld-Bold.ttf");
		tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaWorld-Regular.ttf");

		informNewFeatures();

		refreshList();
	}

	private void informNewFeatures() {
		// nothing to tell if our own keyboard is already enabled
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean enabled = false;
		for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
			if (info.getPackageName().equals(getPackageName())) {
				enabled = true;
			}
		}
		if (enabled) {
			return;
		}

		if (getSharedPreferences(Password.SYSTEM_PREFS, MODE_PRIVATE).getBoolean(
				PasswordPreferences.NEW_FEATURE_NOTIFICATIONS, true)) {
			if (!getSharedPreferences(Password.SYSTEM_PREFS, MODE_PRIVATE)
					.getBoolean(PasswordPreferences.KEYBOARD_DISABLED_NOTIFICATIONS, false)) {
				Dialog about = new AlertDialog.Builder(this).setTitle(
						R.string.tiny_password_keyboard).setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse("http://www.youtube.com/watch?v=f4CnLNycKHo")));
							}
						}).setNegativeButton(R.string.never,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								getSharedPreferences(Password.SYSTEM_PREFS,
										MODE_PRIVATE).edit().putBoolean(
										PasswordPreferences.KEYBOARD_DISABLED_NOTIFICATIONS, true)
										.commit();
								dialog.cancel();
							}
						}).setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).setIcon(R.drawable.keyboard_default).setMessage(
						R.string.keyboard_not_enabled_dialog).create();
				about.show();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// A running import keeps its own database helper, so nothing waits for it here.
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}

		masterPattern = null;
	}

	@Override
	protected void onResumeSecure() {
		onPause();
		dbHelper = new PasswordProvider.DatabaseHelper(this);

		masterPattern = SimpleCrypto.getMasterPassword(this);
		((CredentialListAdapter) getListView().getAdapter()).setMasterPattern(masterPattern);

	}

	@Override
	protected void onDestroy() {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * Refresh the contents of the passwords list.
	 */
	private void refreshList() {

		Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null, null,
				Password.Credentials.DEFAULT_SORT_ORDER);

		CredentialListAdapter adapter = new CredentialListAdapter(this,
				R.layout.password_list_item, cursor, new String[] { "title",
						"username", "url" }, new int[] { R.id.title_label,
						R.id.username_label, R.id.favicon });
		adapter.setFace(tf);
		adapter.setFaceBold(tfb);

		getListView().setAdapter(adapter);

	}

	/**
	 * Initialize the contents of the Activity's standard options menu. You should place your menu
	 * items in to <var>menu</var>. This is only called once, the first time the options menu is
	 * displayed.
	 *
	 * @param menu The options menu in which you place your items.
	 *
	 * @return You must return true for the menu to be displayed; if you return false it will not be
	 *         shown.
	 *
	 *
	 * @see #onPrepareOptionsMenu
	 * @see #onOptionsItemSelected
	 *
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_ITEM_EXPORT, 0, R.string.export_csv).setIcon(
				android.R.drawable.ic_menu_send);
		menu.add(0, MENU_ITEM_IMPORT, 0, R.string.import_csv).setIcon(
				android.R.drawable.ic_menu_upload);

		menu.add(0, MENU_ITEM_HELP, 0, R.string.help).setIcon(android.R.drawable.ic_menu_help);

		menu.add(0, MENU_ITEM_PREFS, 0, R.string.preferences).setIcon(
				android.R.drawable.ic_menu_preferences).setIntent(
				new Intent(null, getIntent().getData(), this, Preferences.class));

		menu.add(0, MENU_ITEM_EXIT, 0, R.string.exit).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);

		// Generate any additional actions that can be performed on the
		// overall list. In a normal install, there are no additional
		// actions found here, but this allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this,
				CredentialsList.class), null, intent, 0, null);

		return true;
	}

	/**
	 * Prepare the Screen's standard options menu to be displayed. This is called right before the
	 * menu is shown, every time it is shown. You can use this method to efficiently enable/disable
	 * items or otherwise dynamically modify the contents.
	 *
	 * @param menu The options menu as last shown or first initialized by
	 *            onCreateOptionsMenu().
	 * @return You must return true for the menu to be displayed; if you return false it will not be
	 *         shown.
	 *
	 * @see #onCreateOptionsMenu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		final boolean haveItems = getListView().getAdapter().getCount() > 0;

		if (haveItems) {
			// Build a menu that lets the user intent to call the item on the
			// selected URI. Here we just need to place it in the group.
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), getListView()
					.getSelectedItemId());

			Intent[] specifics = new Intent[1];

			MenuItem[] items = new MenuItem[1];

			Intent intent = new Intent(null, uri);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0,
					items);

			// give the first alternative action a shortcut
			if (items[0] != null) {
				items[0].setShortcut('1', 'e');
			}

		} else {
			// If the list is empty, remove any actions that might
			// be available.
			menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
		}

		return true;
	}

	/**
	 * This method is called when the user selected an item in the Options menu.
	 *
	 * @param item the MenuItem selected
	 *
	 * @return True to indicate that we consumed this selection and no other steps need to be taken.
	 *         False otherwise.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_INSERT:
			Log.d(TAG, "insert selected");
			startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData(), this,
					CredentialEditor.class));

			break;

		case MENU_ITEM_PREFS:
			Log.d(TAG, "preferences selected");
			startActivity(item.getIntent());
			break;

		case MENU_ITEM_EXPORT:
			Log.d(TAG, "export selected");
			exportCsv();

			break;

		case MENU_ITEM_IMPORT:
			Log.d(TAG, "import selected");
			importCsv();
			break;

		case MENU_ITEM_HELP:
			Log.d(TAG, "help selected");
			startActivity(new Intent(this, HelpActivity.class));
			break;

		case MENU_ITEM_EXIT:
			Log.d(TAG, "exit selected");
			SecurityManager.logout(this);

			finish();
		}

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SecurityManager.logout(this);
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * This method is called right before the menu is shown for a view which has a context menu.
	 * This is where you can adjust the contents of the menu dynamically based on where in the list
	 * the user has selected.
	 *
	 *
	 * @see #onContextItemSelected
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e(TAG, "bad menuInfo", e);
			return;
		}

		Cursor cursor = (Cursor) getListView().getAdapter().getItem(info.position);

		if (cursor == null) {
			// For some reason the requested item isn't available, do
			// nothing
			return;
		}

		// Copy the password to the clipboard.
		copyPassword(info.id);

		// Setup the menu header
		menu.setHeaderTitle(cursor.getString(COLUMN_INDEX_TITLE));

		menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_delete);
		menu.add(0, MENU_ITEM_COPY_PASSWORD, 0, R.string.copy_password_label);

	}

	/**
	 * This method is called when the user selects an item in the context menu (created by
	 * onCreateContextMenu). The menu offers the delete and copy password options.
	 *
	 * @param item The selected menu item
	 *
	 * @return True if the menu item was valid, false otherwise.
	 *
	 * @see #onCreateContextMenu
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e(TAG, "bad menuInfo", e);
			return false;
		}

		switch (item.getItemId()) {
		case MENU_ITEM_DELETE: {
			// Delete the item that the context menu is for
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);
			Cursor row = (Cursor) getListView().getAdapter().getItem(info.position);
			String url = row.getString(row.getColumnIndex("url"));
			getContentResolver().delete(uri, null, null);
			ImageUtils.deleteImageByUrl(this, url);
			return true;
		}
		case MENU_ITEM_COPY_PASSWORD: {
			copyPassword(info.id);
			return true;
		}
		}
		return false;
	}

	private void copyPassword(long id) {
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), id);
		Cursor passwordCursor = getContentResolver().query(uri, null, null, null, null);
		passwordCursor.moveToFirst();
		
		try {
			String encryptedPassword = passwordCursor.getString(passwordCursor
					.getColumnIndex("password"));
			String password = SimpleCrypto.decrypt(this, encryptedPassword);

			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(password);
			Toast.makeText(this, R.string.clipboard_password_copy_success, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Log.d(TAG, "unable to decrypt message");
		}
		passwordCursor.close();

	}

	private void gotoUrl(long id) {
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), id);
		Cursor passwordCursor = getContentResolver().query(uri, null, null, null, null);
		passwordCursor.moveToFirst();

		String url = passwordCursor.getString(passwordCursor
				.getColumnIndex("url"));
		passwordCursor.close();
		UrlUtils.openUrl(this, url);

	}

	/**
	 * This method is called when the user clicks a item in the list.
	 *
	 * @param parent The AdapterView where the click happened.
	 * @param v The view that was clicked within the AdapterView.
	 * @param position The position of the view in the list.
	 * @param id The row ID of the item that was clicked.
	 *
	 * @see AdapterView#performItemClick(View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), id);

		String action = getIntent().getAction();

		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
			// The caller is waiting for us to return an entry selected by
			// the user. They have clicked on one, so return it now.
			setResult(RESULT_OK, new Intent().setData(uri));
		} else {
			// Launch activity to edit the selected item
			startActivity(new Intent(Intent.ACTION_EDIT, uri, this, CredentialEditor.class));
		}
	}

	/**
	 * Simply hold the progress dialog.
	 *
	 * @param id
	 * @return the progress dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case IMPORT_PROGRESS_KEY:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.import_progress));
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			break;
		}
		return dialog;
	}

	private boolean exportCsv() {
		File root = Environment.getExternalStorageDirectory();
		try {
			File file = new File(root, "tinypassword.csv");
			CSVWriter writer = new CSVWriter(new FileWriter(file), ',');
			String header[] = new String[5];
			header[0] = getString(R.string.title);
			header[1] = getString(R.string.url);
			header[2] = getString(R.string.username);
			header[3] = getString(R.string.password);
			header[4] = getString(R.string.notes);

			writer.writeNext(header);

			List<PasswordEntry> passwords = dbHelper.fetchAllRows();
			for (PasswordEntry passwordEntry : passwords) {
				try {
					String line[] = new String[5];
					line[0] = passwordEntry.getTitle();
					line[1] = passwordEntry.getUrl();
					line[2] = decrypt(passwordEntry.getUsername());
					line[3] = decrypt(passwordEntry.getPassword());
					line[4] = decrypt(passwordEntry.getNotes());

					writer.writeNext(line);
				} catch (Exception e) {
					Log.e(TAG, "unable to decrypt entry", e);
				}
			}

			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.export_file_error, Toast.LENGTH_SHORT).show();
			return false;
		}
		Toast.makeText(this, R.string.export_success, Toast.LENGTH_LONG).show();
		return true;
	}

	/**
	 * Import passwords from a csv file.
	 */
	public void importCsv() {
		// check if file exists. If not, skip dialog and just show message
		File csvFile = new File(EXPORT_FILENAME);
		if (!csvFile.exists()) {
			String msg = getString(R.string.import_file_missing) + " " + EXPORT_FILENAME;
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		} else {

			Dialog about = new AlertDialog.Builder(this).setTitle(R.string.dialog_import_title)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							deleteDatabase4Import();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							importDeletedDatabase = false;
							importDatabaseThreadStart();
						}
					}).setMessage(R.string.dialog_import_msg).create();
			about.show();
		}
	}

	public void deleteDatabase4Import() {
		Dialog about = new AlertDialog.Builder(this).setTitle(R.string.dialog_delete_database_title)
				.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {
								// delete database now
								deleteDatabaseNow();
								importDeletedDatabase = true;
								importDatabaseThreadStart();
							}

						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// just return
					}
				}).setMessage(R.string.dialog_delete_database_msg).create();
		about.show();
	}

	private void importDatabaseThreadStart() {
		// show the progress dialog, even if not used by all importers
		showDialog(IMPORT_PROGRESS_KEY);
		importThread = new Thread(new Runnable() {

			public void run() {
				importDatabaseFromCSV();
				dismissDialog(IMPORT_PROGRESS_KEY);
				// signal completion
				Message message = new Message();
				message.what = MSG_IMPORT;
				myViewUpdateHandler.sendMessage(message);
			}
		});

		importThread.start();
	}

	/**
	 * Loop over an array of importers looking for a format match. If so, do the import That call
	 * will do some sanity check on the data
	 */
	private void importDatabaseFromCSV() {
		importMessage = "";
		StringBuffer info = new StringBuffer();
		importedEntries = 0;
		File importFile = new File(EXPORT_FILENAME);
		// call each type of importer
		boolean importComplete = false;
		for (CsvImporter formatTest : importers) {
			if (formatTest.supports(this, importFile, info)) {
				if (!importComplete) {
					PasswordProvider.DatabaseHelper importHelper = new PasswordProvider.DatabaseHelper(this);
					importMessage = formatTest.importCsv(this, importThread, importHelper, importFile);
					importHelper.close();
					importComplete = true;
				}
			}
		}

		if (!importComplete) {
			importMessage = "File is not supported";
		}
	}

	// The handler that is used to process messages sent to the main view
	public Handler myViewUpdateHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_IMPORT:
				// display the message
				if (!TextUtils.isEmpty(importMessage)) {
					Toast.makeText(CredentialsList.this, importMessage, Toast.LENGTH_LONG).show();
				}

				String deleteMsg = getString(R.string.import_delete_csv) + " " + EXPORT_FILENAME
						+ "?";
				Dialog about = new AlertDialog.Builder(CredentialsList.this).setTitle(
						R.string.import_complete).setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {
								File csvFile = new File(EXPORT_FILENAME);
								csvFile.delete();
							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// just return
					}
				}).setMessage(deleteMsg).create();
				about.show();

				refreshList();

				break;

			case MSG_FILLDATA:
				break;
			}

			super.handleMessage(msg);
		}
	};

	private void deleteDatabaseNow() {
		dbHelper.deleteDatabase();
	}

	@Override
	protected void onPowerOff() {
		// do nothing
	}

	public ListView getListView() {
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listView);
			listView.setOnItemClickListener(this);
		}

		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
		Cursor cursor = (Cursor) getListView().getAdapter().getItem(pos);

		if (cursor == null) {
			// For some reason the requested item isn't available, do
			// nothing
			return false;
		}

		if (getSharedPreferences(Password.SYSTEM_PREFS, MODE_PRIVATE).getBoolean(
				PasswordPreferences.COPY_PASSWORD_ON_LONG_PRESS, true)) {
			copyPassword(id);
		}
		gotoUrl(id);
		return true;
	}

	public Typeface getTypeFace() {
		return tf;
	}

	public void setTypeFace(Typeface typeFace) {
		this.tf = typeFace;
	}

	private String decrypt(String encrypted) {
		String decryptedData = null;
		try {
			if(masterPattern == null) {
				masterPattern = SimpleCrypto.getMasterPassword(this);
			}
			decryptedData = SimpleCrypto.decrypt(masterPattern, encrypted);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			decryptedData = encrypted;
		} 
		return decryptedData;
	}
	
	private String encrypt(String cleartext) {
		String encryptedData = null;
		try {
			if(masterPattern == null) {
				masterPattern = SimpleCrypto.getMasterPassword(this);
			}
			encryptedData = SimpleCrypto.encrypt(masterPattern, cleartext);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			encryptedData = cleartext;
		} 
		return encryptedData;
	}

}
