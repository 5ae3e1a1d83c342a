/*
 * Cursor-backed list adapter for credential rows. SimpleCursorAdapter binds each row, and then
 * getView decrypts the username label in place using masterPattern. It applies typefaces only when
 * both are set and alternates the row background. An AlphabetIndexer over the title column answers
 * the SectionIndexer calls used for fast scrolling.
 */
package com.brimedex.android.list;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.brimedex.android.freepassword.R;
import com.brimedex.android.freepassword.SimpleCrypto;

public class CredentialListAdapter extends SimpleCursorAdapter implements SectionIndexer 
{	
	private static final String TAG = "CredentialListAdaptor";

	private Typeface face;
	private Typeface faceBold;
	private byte[] masterPattern;
	/**
	 * Picked by position modulo 2: position 0 gets 0x30FFFFFF, 1 gets 0x30DDDDDD, 2 again
	 * 0x30FFFFFF.
	 */
	private int[] colors = new int[] { 0x30FFFFFF, 0x30DDDDDD };
	private AlphabetIndexer alphaIndexer;

	public CredentialListAdapter(Context context, int layout, Cursor c, String[] from, int[] to)
	{
		super(context, layout, c, from, to);
		
		// The key is fetched only when the context is an Activity or Service, or a subclass of
		// either; otherwise masterPattern stays null until setMasterPattern.
		if (Activity.class.isAssignableFrom(context.getClass()))
		{
			masterPattern = SimpleCrypto.getMasterPassword(context);	
		}
		else
			if (Service.class.isAssignableFrom(context.getClass()))
			{
				masterPattern = SimpleCrypto.getMasterPassword(context);	
			}
		
        // Sections are a space followed by A to Z. AlphabetIndexer searches the title column as if
        // sorted, so the cursor should be ordered by title.
        alphaIndexer = new AlphabetIndexer(c, c.getColumnIndex("title"), 
        		" ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = super.getView(position, convertView, parent);
		
        try
		{
			TextView tv = ((TextView)v.findViewById(R.id.username_label));
			// super.getView rebinds the label from the cursor on every call, so decrypting its
			// current text never decrypts twice, even for a reused convertView.
			tv.setText(SimpleCrypto.decrypt(this.masterPattern, tv.getText().toString()));

			if (this.getFace() != null && this.getFaceBold() != null)
			{				
				((TextView) v.findViewById(R.id.title_label)).setTypeface(
						this.getFaceBold());			
				((TextView)v.findViewById(R.id.username_label)).setTypeface(
						this.getFace());						
			}
		}
		catch (Exception e)
		{	
			// On failure the label keeps the text bound from the cursor, and the typefaces are not
			// applied to this row.
			Log.e(TAG, "Unable to decrypt username", e);
		}
        
		// alternate row colors
		v.setBackgroundColor(colors[position % colors.length]);
     	
		return v;
	}


	public Typeface getFace() {
		return face;
	}

	public void setFace(Typeface face) {
		this.face = face;
	}

	public Typeface getFaceBold() {
		return faceBold;
	}

	public void setFaceBold(Typeface faceBold) {
		this.faceBold = faceBold;
	}

	public byte[] getMasterPattern() {
		return masterPattern;
	}

	public void setMasterPattern(byte[] masterPattern) {
		this.masterPattern = masterPattern;
	}

	@Override
	public int getPositionForSection(int section) {
		// These three methods delegate to the AlphabetIndexer built in the constructor from the
		// cursor given there.
		return alphaIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return alphaIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return alphaIndexer.getSections();
	}		
}
