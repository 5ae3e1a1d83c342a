/*
 * Builds the keyboard's credential chooser: a button bar with launch, clear and help buttons sits
 * above a list of stored credentials queried from the password content provider. A short tap on a
 * row decrypts that row's user name and a long tap decrypts its password, each with the master
 * password fetched through the input method service. Either result goes to the
 * PasswordItemClickListener. Everything is built and the list is queried inside the constructor,
 * before any service exists. setService must therefore be called before the clear or launch
 * buttons, a row, or onCheckIsTextEditor is used, because each of these reaches the input
 * connection or master password through getService.
 */
package com.brimedex.android.freepassword.keyboard;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.brimedex.android.freepassword.CredentialsList;
import com.brimedex.android.freepassword.Password;
import com.brimedex.android.freepassword.R;
import com.brimedex.android.freepassword.SimpleCrypto;
import com.brimedex.android.list.CredentialListAdapter;

public class ChooserScreenView extends LinearLayout
                implements AdapterView.OnItemClickListener,
                AdapterView.OnItemLongClickListener, View.OnClickListener {

    private static final String TAG = "ChooserScreenView";

    /**
     * Columns read for the list; the adapter binds title, username and url to the row's title,
     * username and favicon views, and _id lets the list pass each row's id to the click handlers.
     */
    private static final String[] PROJECTION = new String[] {
        "_id",
        "title", "username", "url"
    };

    /**
     * Cursor behind the list adapter, set by refreshList, which only init calls.
     */
    private Cursor cursor;

    private KeyboardListView listView;

    /**
     * Carries the credentials content URI; refreshList queries it and both click handlers append a
     * row id to it.
     */
    private Intent intent;

    /**
     * Host input method; null until setService is called.
     */
    private InputMethodService service;

    private PasswordItemClickListener listener;

    /**
     * Loaded from assets once in init and handed to the list adapter for regular and bold row
     * text.
     */
    private Typeface typefaceBold;
    private Typeface typeface;

    private Button mChangeKeyboardButton;
    private Button mDefaultKeyboardButton;
    private Button mHelpButton;
    /**
     * mClear and mHelpButton go in the right-hand group of the bar and mLaunch in the left-hand
     * one; all are created in init.
     */
    private Button mClear;
	private Button mLaunch;

    public ChooserScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs here, so the list query and view tree exist as soon as the view is inflated,
        // while service is still null.
        init();
        requestLayout();
    }


    private void init() {
        typefaceBold = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/HelveticaWorld-Bold.ttf");
        typeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/HelveticaWorld-Regular.ttf");

        // Sizes below are in dp times this density, e.g. 5 dp padding at density 1.5 gives 7.5,
        // truncated to 7 px.
        float scale = getResources().getDisplayMetrics().density;


        // This local shadows the field; setIntent is what stores it for later queries.
        Intent intent = new Intent();
        intent
                .setData(Password.Credentials.CONTENT_URI);
        setIntent(intent);

        int pad = (int) (5 * scale);

		// clears the text of the current input field
        mClear = new Button(getContext());
        mClear.setText(R.string.keyboard_clear);
        mClear.setTextColor(Color.WHITE);
        mClear.setBackgroundColor(Color.TRANSPARENT);
        mClear.setPadding(pad, pad, pad, pad);
		mClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    // Starts empty so that when the editor returns no extracted text the selection
			    // below is 0..0 and only the delete key acts.
			    String str = "";
			    // The batch edit makes the select and delete reach the editor as one change.
			    getService().getCurrentInputConnection().beginBatchEdit();
			        ExtractedText extracted = getService().getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);
				    if (extracted != null) {
			            str = extracted.text.toString();
                    }
                    // Selecting the whole text before the delete key removes all of it, e.g. "abc"
                    // is selected from 0 to 3 and then deleted.
                    getService().getCurrentInputConnection().setSelection(0, str.length());
			            getService().getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			        getService().getCurrentInputConnection().endBatchEdit();

		    }
	    });

        mHelpButton = new Button(getContext());
        mHelpButton.setText(R.string.keyboard_help);
        mHelpButton.setPadding(pad, pad, pad, pad); 
        mHelpButton.setTextColor(Color.WHITE);
        mHelpButton.setBackgroundColor(Color.TRANSPARENT);
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), R.string.keyboard_instructions, Toast.LENGTH_LONG).show();
            }
        });
		
		mLaunch = new Button(getContext());
        mLaunch.setBackgroundResource(R.drawable.tiny_password);
        mLaunch.setText(R.string.keyboard_open_app);
        mLaunch.setTextColor(Color.WHITE);
        mLaunch.setPadding(pad, pad, pad, pad); 
		mLaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the activity by an action string equal to CredentialsList's canonical
                // class name.
                Intent i = new Intent(CredentialsList.class.getCanonicalName());
                // NEW_TASK is required because the start comes from a service context rather than
                // an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getService().startActivity(i);
            }
        });
		
		// One table row with all columns stretched splits the bar's width between a left-aligned
		// group and a right-aligned group.
		TableLayout layout = new TableLayout(getContext());
        layout.setBackgroundResource(R.drawable.button_bar_gradient);
        layout.setOrientation(HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setStretchAllColumns(true);

        TableRow row = new TableRow(getContext());
        LinearLayout view = new LinearLayout(getContext());
        view.setGravity(Gravity.LEFT);
        view.setOrientation(HORIZONTAL);
		 // app launcher button on the left
		view.addView(mLaunch, (int) (40 * scale), (int) (40 * scale));
        // Dividers are 2 px wide and fill the row's height.
        view.addView(createDivider(), 2, ViewGroup.LayoutParams.FILL_PARENT);
        row.addView(view);
        view = new LinearLayout(getContext());
        view.setGravity(Gravity.RIGHT);
        view.setOrientation(HORIZONTAL);
		view.addView(createDivider(), 2, ViewGroup.LayoutParams.FILL_PARENT);
		view.addView(mClear, (int) (60 * scale), (int) (40 * scale));
        view.addView(createDivider(), 2, ViewGroup.LayoutParams.FILL_PARENT);
        view.addView(mHelpButton, (int) (50 * scale), (int) (40 * scale));
        row.addView(view);

        layout.addView(row);

        // The bar goes first and the list below it, fixed at 200 dp high.
        addView(layout, ViewGroup.LayoutParams.FILL_PARENT);
        addView(getListView(), ViewGroup.LayoutParams.FILL_PARENT, (int) (200 * scale));

        // The adapter is attached before the click listeners are set on the same list.
        refreshList();
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);
        getListView().requestLayout();

        setClickable(true);
    }

    private final View createDivider() {
        View line = new View(getContext());
        line.setBackgroundResource(R.drawable.button_bar_gradient_divider);
        return line;
    }

    /**
     * If the current input connection yields no extracted text, asks the service to recompute
     * whether its input view is shown, then answers as the base view does.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        ExtractedText extracted = getService().getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);
        if (extracted == null) {
            getService().updateInputViewShown();
        }

        return super.onCheckIsTextEditor();
    }

    /**
     * Sorts by title ignoring case, then by modified time, so "bank" and "Bank" sit together with
     * the older one first.
     */
    private void refreshList() {
        cursor = getContext().getContentResolver().query(getIntent().getData(), PROJECTION, null, null, "title"
                + " COLLATE NOCASE ASC, " + "modified" + " ASC");
        CredentialListAdapter adapter = new CredentialListAdapter(getContext(), R.layout.noteslist_item, cursor, new String[] {
                "title", "username", "url"
        }, new int[] {
                R.id.title_label, R.id.username_label, R.id.favicon
        });

        adapter.setFace(typeface);
        adapter.setFaceBold(typefaceBold);

        getListView().setAdapter(adapter);
        getListView().setFastScrollEnabled(true);
    }


    public Intent getIntent() { return intent; }

    public void setIntent(Intent intent) { this.intent = intent; }

    /**
     * Created lazily on first call, so init and all later callers share one list instance.
     */
    public ListView getListView() {
        if (listView == null) {
            listView = new KeyboardListView(getContext());
            listView.requestLayout();
        }

        return listView;
    }

    /**
     * Replacing the list after init does not move the adapter or listeners, which stay on the list
     * init used.
     */
    public void setListView(KeyboardListView listView) {
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is only checked for null; the row itself is re-read by id below.
        Cursor c = (Cursor) getListView().getAdapter().getItem(position);

        if (c != null) {
            // Builds the single-row URI, e.g. row id 7 gives the content URI with /7 appended.
            Uri uri = ContentUris.withAppendedId(getIntent().getData(), id);
            Cursor entry = getContext().getContentResolver().query(uri, null, null, null, null);
            // The decrypt calls assume this row exists; the query is by the id the list just
            // reported.
            entry.moveToFirst();

            // a short click hands over the decrypted user name
            String decrypted = null;
            try {
                String encrypted = entry.getString(entry.getColumnIndex("password"));
                // The decrypted password is discarded. If decryption throws here or at the user
                // name, decrypted stays null and the listener is not called.
                SimpleCrypto.decrypt(SimpleCrypto.getMasterPassword(getService()), encrypted);

                decrypted = SimpleCrypto.decrypt(SimpleCrypto.getMasterPassword(getService()),
                        entry.getString(entry.getColumnIndex("username")));
            } catch (Exception e) {
                Log.e(TAG, "unable to decrypt password");
            }
            // Closed whether or not decryption succeeded, since the catch swallows every
            // exception.
            entry.close();

            if (getListener() != null && decrypted != null) {
                getListener().onPasswordItemClicked(decrypted);
            }

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        Cursor c = (Cursor) getListView().getAdapter().getItem(position);

        // Returning false leaves the long click unconsumed when the position has no item.
        if (c == null) {
            return false;
        }

        Uri uri = ContentUris.withAppendedId(getIntent().getData(), id);
        Cursor entry = getContext().getContentResolver().query(uri, null, null, null, null);
        entry.moveToFirst();

        // a long click hands over the decrypted password
        String decrypted = null;
        try {
            decrypted = SimpleCrypto.decrypt(SimpleCrypto.getMasterPassword(getService()),
                    entry.getString(entry.getColumnIndex("password")));

            String plainText = entry.getString(entry.getColumnIndex("username"));
            plainText = SimpleCrypto.decrypt(SimpleCrypto.getMasterPassword(getService()), plainText);
        } catch (Exception e) {
            Log.e(TAG, "unable to decrypt password");
        }
        entry.close();

        // Null is never passed, so a password that does not decrypt types nothing. The click is
        // consumed either way.
        if (getListener() != null && decrypted != null) {
            getListener().onPasswordItemClicked(decrypted);
        }

        return true;
    }

    /**
     * May be null; both click handlers check before calling it.
     */
    public PasswordItemClickListener getListener() { return listener; }

    public void setListener(PasswordItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the system input method picker regardless of which view was clicked.
     */
    @Override
    public void onClick(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showInputMethodPicker();
    }

    public InputMethodService getService() {
        return service;
    }

    public void setService(InputMethodService service) {
        this.service = service;
    }
}
