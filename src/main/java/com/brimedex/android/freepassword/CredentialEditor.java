/*
 * Edits one stored credential (title, username, password, URL, notes) through a content URI.
 * onCreateSecure picks edit or insert from the intent action, inserting an empty row for insert,
 * and queries that row. onResumeSecure decrypts username, password and notes with the master key
 * from SimpleCrypto and fills the fields once. Saving encrypts those three fields and updates the
 * row, while title and URL are written as plain text. The originally loaded values are kept,
 * across process death through the saved state Bundle, so revert, the back-press prompt and
 * isModified compare against them; onDestroy removes unsaved inserts and entries left empty.
 */
package com.brimedex.android.freepassword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brimedex.android.utils.ImageUtils;
import com.brimedex.android.utils.UrlUtils;

/**
 * A generic activity for editing a credential entry in a database. This can be
 * used either to view and edit an entry {Intent#EDIT_ACTION}), or create a new
 * entry {Intent#INSERT_ACTION}).
 */
public class CredentialEditor extends BaseSecureActivity implements OnClickListener {
	private static final String TAG = "Passwords";

	// to differentiate between edit and insert
	private static final int STATE_EDIT = 0;
	/**
	 * mState is 0 by default, which equals STATE_EDIT, until onCreateSecure assigns it.
	 */
	private static final int STATE_INSERT = 1;

	private static final int REVERT_ID = Menu.FIRST;

	private static final int DISCARD_ID = Menu.FIRST + 1;

	private static final int DELETE_ID = Menu.FIRST + 2;

	private static final int REFRESH_FAVICON = Menu.FIRST + 3;

	private static final int PASTE_INTO_URL = Menu.FIRST + 4;

	private static final int SAVE_ID = Menu.FIRST + 5;

	private static final String ORIGINAL_TITLE = "origTitle";
	private static final String ORIGINAL_USERNAME = "origUsername";
	private static final String ORIGINAL_PASSWORD = "origPassword";
	private static final String ORIGINAL_NOTES = "origNotes";
	private static final String ORIGINAL_URL = "origUrl";

	/**
	 * The order of this projection fixes the COLUMN_INDEX constants below: index 0 is _id, 1
	 * title, 2 username, 3 password, 4 url, 5 notes.
	 */
	private static final String[] PROJECTION = new String[] {"_id",
			"title",
			"username",
			"password",
			"url",
			"notes" };

	private static final int COLUMN_INDEX_TITLE = 1;

	private static final int COLUMN_INDEX_USERNAME = 2;

	private static final int COLUMN_INDEX_PASSWORD = 3;

	private static final int COLUMN_INDEX_URL = 4;

	private static final int COLUMN_INDEX_NOTES = 5;

	/**
	 * Set only after an update in saveEntry. onDestroy reads it to decide whether a newly inserted
	 * row must be deleted.
	 */
	private boolean saved = false;

	/**
	 * Keeps onResumeSecure from reloading the row on every resume, which would overwrite edits not
	 * yet saved.
	 */
	private boolean mFieldsLoaded = false;

	private int mState;

	private boolean mNoteOnly = false;

	private Uri mUri;

	private Cursor mCursor;
	private EditText mTitle;

	private EditText mUsername;

	private EditText mPassword;
	
	private EditText mUrl;

	private EditText mNotes;

	/**
	 * Originals hold what the row contained when first loaded, or what came back from the saved
	 * state. cancelEntry writes them back and isModified compares the fields against them.
	 */
	private String mOriginalTitle;

	private String mOriginalUsername;

	private String mOriginalPassword;

	private String mOriginalUrl;

	private String mOriginalNotes;

	private Button copyPassword;
	private Button copyUsername;
	private Button goButton;
	private Typeface face;

	/**
	 * Master key fetched lazily by onResumeSecure, encrypt and decrypt, and set to null in
	 * onPause; the next use fetches it again.
	 */
	private byte[] masterPattern;

	public Handler myViewUpdateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreateSecure(Bundle savedInstanceState) {

		final Intent intent = getIntent();

		face = Typeface.createFromAsset(getAssets(), "fonts/HelveticaWorld-Regular.ttf");

		// Do some setup based on the action being performed.

		final String action = intent.getAction();
		if (Intent.ACTION_EDIT.equals(action)) {
			// This activity is starting to edit the node.
			mState = STATE_EDIT;
			mUri = intent.getData();
		} else if (Intent.ACTION_INSERT.equals(action)) {
			// This activity is starting to insert a new node.
			mState = STATE_INSERT;
			// Inserting with null values creates an empty row, and its URI becomes the one edited
			// and later queried. A null result means the provider created nothing.
			mUri = getContentResolver().insert(intent.getData(), null);

			// If we were unable to create a new entry, then just finish
			// this activity. A RESULT_CANCELED will be sent back to the
			// original activity if they requested a result.
			if (mUri == null) {
				Log.e(TAG, "Failed to insert new password into " + getIntent().getData());
				finish();
				return;
			}

			// The new entry was created, so assume all will end well and
			// set the result to be returned.
			setResult(RESULT_OK, (new Intent()).setAction(mUri.toString()));

		} else {
			// Whoops, unknown action. Bail.
			Log.e(TAG, "Unknown action, exiting");
			finish();
			return;
		}

		// Set the layout for this activity.
		setContentView(R.layout.credential_editor);

		Button saveButton = (Button) findViewById(R.id.button_save);

		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// saveEntry runs before finish, so isFinishing is still false and even an empty
				// entry is written. onDestroy then deletes it, because isEmpty is true.
				saveEntry();
				finish();

			}

		});

		// Get the various views that we need to modify
		mTitle = (EditText) findViewById(R.id.title);
		mUsername = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);
		mUrl = (EditText) findViewById(R.id.url);
		mNotes = (EditText) findViewById(R.id.notes);
		copyUsername = (Button) findViewById(R.id.buttonCopyUsername);
		copyPassword = (Button) findViewById(R.id.buttonCopyPassword);
		goButton = (Button)findViewById(R.id.go);
		initTypeFaces();
		goButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// COPY_PASSWORD_ON_GO defaults to true, so the password goes to the clipboard
				// before the URL opens unless that preference was turned off.
				boolean copyPass = CredentialEditor.this.getSharedPreferences(Password.SYSTEM_PREFS,
						MODE_PRIVATE).getBoolean(PasswordPreferences.COPY_PASSWORD_ON_GO, true);
				if(copyPass){
					Toast.makeText(CredentialEditor.this, R.string.clipboard_password_copy_success,
							Toast.LENGTH_SHORT).show();
					ClipboardManager cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cb.setText(mPassword.getText().toString());
				}
				UrlUtils.openUrl(CredentialEditor.this, mUrl.getText().toString());
				
			}
		
		});
		// A long press on the URL field opens the menu built in onCreateContextMenu.
		registerForContextMenu(mUrl);
		copyPassword.setOnClickListener(this);
		copyUsername.setOnClickListener(this);

		// managedQuery ties the cursor to this activity's lifecycle. The cursor is not positioned
		// here; onResumeSecure moves it to the first row.
		mCursor = managedQuery(mUri, PROJECTION, null, null, null);

		// Only the originals come back from the Bundle. onResumeSecure fills only those originals
		// that are still null, so restored values win over the row.
		if (savedInstanceState != null) {
			mOriginalTitle = savedInstanceState.getString(ORIGINAL_TITLE);
			mOriginalUsername = savedInstanceState.getString(ORIGINAL_USERNAME);
			mOriginalPassword = savedInstanceState.getString(ORIGINAL_PASSWORD);
			mOriginalNotes = savedInstanceState.getString(ORIGINAL_NOTES);
			mOriginalUrl = savedInstanceState.getString(ORIGINAL_URL);
		}
	}
	
	/**
	 * Uses face and the view fields, so it must run after both are assigned in onCreateSecure.
	 */
	public void initTypeFaces(){
		((TextView)findViewById(R.id.textUsername)).setTypeface(face);
		((TextView)findViewById(R.id.textTitle)).setTypeface(face);
		((TextView)findViewById(R.id.textPassword)).setTypeface(face);
		((TextView)findViewById(R.id.textUrl)).setTypeface(face);
		((TextView)findViewById(R.id.textNotes)).setTypeface(face);
		mUrl.setTypeface(face);
		mTitle.setTypeface(face);
		mUsername.setTypeface(face);
		mPassword.setTypeface(face);
		mUrl.setTypeface(face);
		mNotes.setTypeface(face);
		copyPassword.setTypeface(face);
		goButton.setTypeface(face);
	}

	@Override
	protected void onResumeSecure() {

		// The key is cleared on every pause, so each resume fetches it again before decrypt needs
		// it.
		if (masterPattern == null) {
			masterPattern = SimpleCrypto.getMasterPassword(this);
		}

		// get preference to show password if not set then show it
		boolean showPassword = getSharedPreferences(Password.SYSTEM_PREFS, MODE_PRIVATE).getBoolean(
				PasswordPreferences.SHOW_PASSWORD, true);

		// SHOW_PASSWORD defaults to true; only an explicit false masks the password field.
		if (!showPassword) {
			mPassword.setTransformationMethod(new PasswordTransformationMethod());
		} else {
			mPassword.setTransformationMethod(null);
		}

		if (mCursor != null) {
			mCursor.moveToFirst();

			if (mState == STATE_EDIT) {
				setTitle(getText(R.string.title_edit));
			} else if (mState == STATE_INSERT) {
				setTitle(getText(R.string.title_create));
			}

			String title_old = mCursor.getString(COLUMN_INDEX_TITLE);
			String username_old = mCursor.getString(COLUMN_INDEX_USERNAME);
			// Username, password and notes are stored encrypted. If decryption throws, decrypt
			// hands back the stored text unchanged.
			username_old = decrypt(username_old);
			String password_old = mCursor.getString(COLUMN_INDEX_PASSWORD);
			password_old = decrypt(password_old);
			String notes_old = mCursor.getString(COLUMN_INDEX_NOTES);
			notes_old = decrypt(notes_old);
			String url_old = mCursor.getString(COLUMN_INDEX_URL);

			// The fields are filled once, so edits not yet saved survive a pause and resume.
			if (!mFieldsLoaded) {
				mTitle.setTextKeepState(title_old);
				mUsername.setTextKeepState(username_old);
				mPassword.setTextKeepState(password_old);
				mNotes.setTextKeepState(notes_old);
				mUrl.setTextKeepState(url_old);
				mFieldsLoaded = true;
			}

			// If we hadn't previously retrieved the original text, do so
			// now. This allows the user to revert their changes.
			if (mOriginalTitle == null) {
				// A non-null original restored from the Bundle is kept over the row's value, so
				// revert after the process was killed still restores the text from before editing
				// began.
				mOriginalTitle = title_old;
			}

			if (mOriginalUsername == null) {
				mOriginalUsername = username_old;
			}

			if (mOriginalPassword == null) {
				mOriginalPassword = password_old;
			}

			if (mOriginalUrl == null) {
				mOriginalUrl = url_old;
			}

			if (mOriginalNotes == null) {
				mOriginalNotes = notes_old;
			}

		} else {
			// Without a cursor the fields stay empty and only the title shows the error.
			setTitle(getText(R.string.error_title));
		}
	}

	@Override
	public void onBackPressed() {
		if (isModified() && !isEmpty()) {
			promptSave();

		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		masterPattern = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unsaved inserts, and any entry whose fields are all empty, are deleted on destroy.
		// deleteEntry does nothing if the cursor was already closed.
		if ((mState == STATE_INSERT && !saved) || isEmpty()) {
			deleteEntry();
		}

	}

	@Override
	protected void onPowerOff() {
		// A screen-off finishes the editor without saving; onDestroy then applies its delete
		// rules.
		finish();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save away the original text, so we still have it if the
		// activity needs to be killed while paused.
		outState.putString(ORIGINAL_TITLE, mOriginalTitle);
		outState.putString(ORIGINAL_USERNAME, mOriginalUsername);
		outState.putString(ORIGINAL_PASSWORD, mOriginalPassword);
		outState.putString(ORIGINAL_NOTES, mOriginalNotes);
		outState.putString(ORIGINAL_URL, mOriginalUrl);
	}

	protected void promptSave() {
		// Yes saves and finishes, No finishes without saving, and Cancel closes the dialog and
		// stays in the editor.
		Dialog saveChanges = new AlertDialog.Builder(this)
				.setTitle("Save Changes?")
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						saveEntry();

						/* User clicked OK so do some stuff */
						dialog.dismiss();
						CredentialEditor.this.finish();

					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						/* User clicked Cancel */
						dialog.cancel();

					}
				})
				.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						/* User chose not to save */
						dialog.dismiss();
						CredentialEditor.this.finish();
					}
				})
				.setIcon(R.drawable.tiny_password)
				.setMessage("Your account entry has been modified.  Do you wish to save your changes?")
				.create();
		saveChanges.show();
	}

	private boolean isModified() {
		// Any exception while reading the fields leaves this false, so no save prompt appears. A
		// null original never equals the field text, so a row that held null counts as modified.
		boolean retVal = false;
		try {
			String titleText = mTitle.getText().toString();
			String usernameText = mUsername.getText().toString();
			String passwordText = mPassword.getText().toString();
			String urlText = mUrl.getText().toString();
			String notesText = mNotes.getText().toString();

			if (titleText.equals(mOriginalTitle) && usernameText.equals(mOriginalUsername)
					&& passwordText.equals(mOriginalPassword) && notesText.equals(mOriginalNotes)
					&& urlText.equals(mOriginalUrl)) {
				retVal = false;
			} else {
				retVal = true;
			}

		} 
		catch (Exception e) {
			Log.e(TAG, "cannot retreive values from fields", e);
		}
		return retVal;
	}

	/**
	 * Check to see if fields are empty
	 * 
	 * @return true if all fields are empty
	 */
	private boolean isEmpty() {
		boolean retVal = false;
		try {
			String titleText = mTitle.getText().toString();
			String usernameText = mUsername.getText().toString();
			String passwordText = mPassword.getText().toString();
			String urlText = mUrl.getText().toString();
			String notesText = mNotes.getText().toString();

			if (titleText.length() == 0 && usernameText.length() == 0 && passwordText.length() == 0
					&& notesText.length() == 0 && (urlText.length() == 0 || "http://".equals(urlText))) {
				retVal = true;
			} else {
				retVal = false;
			}

		} catch (Exception e) {
			Log.e(TAG, "cannot retreive values from fields", e);
		}
		return retVal;
	}

	private void saveEntry() {
		// Only save if the entry could be loaded.
		if (mCursor != null) {
			String titleText = mTitle.getText().toString();
			String usernameText = mUsername.getText().toString();
			String passwordText = mPassword.getText().toString();
			String urlText = mUrl.getText().toString();
			String notesText = mNotes.getText().toString();

			boolean isFinishing = isFinishing();
			// Deletes instead of saving only when the activity is already finishing and every
			// field is empty, and then reports RESULT_CANCELED.
			if (isFinishing && isEmpty() && !mNoteOnly) {
				setResult(RESULT_CANCELED);
				deleteEntry();

			} else {

				String encryptedUsername = encrypt(usernameText);
				String encryptedPassword = encrypt(passwordText);
				String encryptedNotes = encrypt(notesText);
				// If any of the three fields fails to encrypt, nothing is written and saved stays
				// false, so onDestroy still deletes a new insert.
				if (encryptedUsername == null || encryptedPassword == null || encryptedNotes == null) {
					Log.e(TAG, "Failed to encrypt entry, not saving");
					return;
				}

				ContentValues values = new ContentValues();

				// Bump the modification time to now.
				if (!mNoteOnly) {
					values.put("modified", System.currentTimeMillis());
				}

				// Write our text back into the database.
				values.put("title", titleText);
				values.put("username", encryptedUsername);
				values.put("password", encryptedPassword);
				values.put("notes", encryptedNotes);
				values.put("url", urlText);

				// Updates only the row named by mUri. saved is set without looking at how many
				// rows the provider reports as changed.
				getContentResolver().update(mUri, values, null, null);
				saved = true;
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The paste item is offered only while the clipboard holds text, which
		// onContextItemSelected then reads.
		if (clipboardManager.hasText()) {
			menu.add(Menu.NONE, PASTE_INTO_URL, Menu.NONE, R.string.pasteIntoUrl);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retVal = super.onContextItemSelected(item);
		switch (item.getItemId()) {
		case PASTE_INTO_URL:
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			mUrl.setText(clipboardManager.getText().toString());
			break;
		}

		return retVal;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Build the menus that are shown when editing.
		if (mState == STATE_EDIT) {
			if (!mNoteOnly) {
				menu.add(0, DELETE_ID, 0, R.string.menu_delete).setShortcut('1', 'd')
						.setIcon(android.R.drawable.ic_menu_delete);
			}

			menu.add(0, REFRESH_FAVICON, 0, R.string.refresh_favicon).setShortcut('1', 'f')
					.setIcon(android.R.drawable.ic_input_get);
			menu.add(0, REVERT_ID, 0, R.string.menu_revert).setShortcut('0', 'r')
					.setIcon(android.R.drawable.ic_menu_revert);
		} else {
			menu.add(0, DISCARD_ID, 0, R.string.menu_discard).setShortcut('0', 'd')
					.setIcon(android.R.drawable.ic_menu_delete);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case REVERT_ID:
			cancelEntry();
			break;

		case DISCARD_ID:
			cancelEntry();
			break;

		case DELETE_ID:
			// Deletion waits for confirmation; choosing No only closes the dialog.
			Dialog about = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_delete_password_entry_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							deleteEntry();
							CredentialEditor.this.finish();

						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).setMessage(R.string.dialog_delete_password_entry_msg).create();
			about.show();
			break;
		case REFRESH_FAVICON:
			// Removes the stored image for the URL text currently in the field.
			ImageUtils.deleteImageByUrl(this, mUrl.getText().toString());
			break;

		case SAVE_ID:
			saveEntry();
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Take care of canceling work on an entry. Deletes the entry if we had created
	 * it, otherwise reverts to the original text.
	 */
	private final void cancelEntry() {
		// Closing and nulling the cursor first makes later saveEntry and deleteEntry calls do
		// nothing. As a result, onDestroy cannot delete the reverted row even if its fields are
		// empty.
		if (mCursor != null) {
			if (mState == STATE_EDIT) {
				// Put the original entry text back into the database
				mCursor.close();
				mCursor = null;
				String encryptedUsername = encrypt(mOriginalUsername);
				String encryptedPassword = encrypt(mOriginalPassword);
				String encryptedNotes = encrypt(mOriginalNotes);
				// If any original fails to encrypt, the row keeps whatever was last saved, and the
				// activity still finishes with RESULT_CANCELED.
				if (encryptedUsername != null && encryptedPassword != null && encryptedNotes != null) {
					ContentValues values = new ContentValues();
					values.put("title", mOriginalTitle);
					values.put("username", encryptedUsername);
					values.put("password", encryptedPassword);
					values.put("notes", encryptedNotes);
					values.put("url", mOriginalUrl);

					getContentResolver().update(mUri, values, null, null);
				} else {
					Log.e(TAG, "Failed to encrypt entry, not reverting");
				}
			} else if (mState == STATE_INSERT) {
				// We inserted an empty entry, make sure to delete it
				deleteEntry();
			}
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Take care of deleting a credentaial. Simply deletes the entry.
	 */
	private final void deleteEntry() {
		// A null cursor marks the entry as already deleted or reverted. A second call, such as one
		// from saveEntry followed by one from onDestroy, therefore does nothing.
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
			getContentResolver().delete(mUri, null, null);
			mUsername.setText("");
			// The image stored for the URL still in the field is removed together with the row.
			ImageUtils.deleteImageByUrl(this, mUrl.getText().toString());
		}
	}

	@Override
	public void onClick(View view) {
		// Both copy buttons share this listener and are told apart by view id.
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		switch (view.getId()) {
		case R.id.buttonCopyUsername:
			clipboardManager.setText(mUsername.getText().toString());
			Toast.makeText(this, R.string.clipboard_username_copy_success,
					Toast.LENGTH_LONG).show();
			break;
		case R.id.buttonCopyPassword:
			clipboardManager.setText(mPassword.getText().toString());
			Toast.makeText(this, R.string.clipboard_password_copy_success,
					Toast.LENGTH_LONG).show();
			break;
		}

	}

	private String decrypt(String encrypted) {

		// On any decryption failure the stored text is returned as is, so the field shows what the
		// database holds.
		String retVal = encrypted;

		try {
			if (masterPattern == null) {
				masterPattern = SimpleCrypto.getMasterPassword(this);
			}
			retVal = SimpleCrypto.decrypt(masterPattern, encrypted);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return retVal;
	}

	private String encrypt(String cleartext) {
		// Unlike decrypt, a failure here returns null. saveEntry and cancelEntry check for null
		// and skip the write.
		String retVal = null;

		try {
			if (masterPattern == null) {
				masterPattern = SimpleCrypto.getMasterPassword(this);
			}
			retVal = SimpleCrypto.encrypt(masterPattern, cleartext);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return retVal;
	}

}
