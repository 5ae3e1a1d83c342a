/*
 * Imports a five-column CSV of title, url, username, password and notes into the password
 * database, and checks whether a file has the matching header row. importCsv skips the header and
 * checks each later record. Records with fewer than five fields are padded with empty strings.
 * Records with under two fields or a blank title are rejected. The last three fields are encrypted
 * before dbHelper.addPassword is called. encrypt shares the masterPattern field with importCsv,
 * and importCsv clears that field at the start of every import.
 */
package com.brimedex.android.importer;

import android.content.Context;
import android.util.Log;

import com.brimedex.android.freepassword.PasswordProvider;
import com.brimedex.android.freepassword.R;
import com.brimedex.android.freepassword.SimpleCrypto;
import com.brimedex.android.freepassword.domain.PasswordEntry;
import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class TinyPasswordCsvImporter implements CsvImporter
{

	private static final String	TAG				= "TinyPasswordCsvImporter";

	/**
	 * Fetched on the first encrypt call of each import and reused for that import's later rows.
	 */
	byte[]						masterPattern	= null;

	@Override
	public String importCsv(Context context, Thread thread, PasswordProvider.DatabaseHelper dbHelper, File f)
	{
		String retValue = "";
		// Cleared here so this import fetches the key again on its first encrypt call instead of
		// reusing one from an earlier import.
		masterPattern = null;
		try (CSVReader reader = new CSVReader(new FileReader(f)))
		{
			// skip the header line
			String[] entry = reader.readNext();
			int counter = 0;
			int lineNumber = 0;
			String errors = "";
			int errorCounter = 0;
			while ((entry = reader.readNext()) != null)
			{
				lineNumber++;
				if (thread != null && thread.isInterrupted())
				{
					// Returns an empty string on interrupt; rows already added stay in the
					// database.
					return retValue;
				}
				if (entry.length < 2)
				{
					// Only the first ten problems are recorded in errors; later ones are skipped
					// silently.
					if (errorCounter < 10)
					{
						errors += "line " + lineNumber + ": " + context.getString(R.string.import_not_enough_fields)
								+ "\n";
						errorCounter++;
					}
					continue;
				}
				else if (entry.length < 5)
				{
					// Pads to five fields, e.g. ["Bank","x.com","me"] becomes
					// ["Bank","x.com","me","",""], so indexes 2 to 4 are always present below.
					String[] newEntry = new String[5];
					int i = 0;
					for (; i < entry.length; i++)
					{
						newEntry[i] = entry[i];
					}
					for (; i < 5; i++)
					{
						newEntry[i] = "";
					}
					entry = newEntry;
				}
				if (entry == null || "".equals(entry[0]))
				{
					if (errorCounter < 10)
					{
						errors += "line " + lineNumber + ": " + context.getString(R.string.import_blank_title) + "\n";
						errorCounter++;
					}
					continue;
				}

				PasswordEntry pe = new PasswordEntry();
				// encrypt throws IllegalStateException on failure; the row is then skipped without
				// an entry in errors or the counter.
				try {
					pe.setTitle(entry[0]);
					pe.setUrl(entry[1]);
					pe.setUsername(encrypt(context, entry[2]));
					pe.setPassword(encrypt(context, entry[3]));
					pe.setNotes(encrypt(context, entry[4]));
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					//continue and skip this password, another password may be more succesful
					continue;
				}
				dbHelper.addPassword(pe);
				counter++;
			}
			reader.close();
			if (errors != "")
			{
				Log.d(TAG, errors);
			}
			if (counter == 0)
			{
				retValue = context.getString(R.string.import_no_entries);
			}
			else
			{
				// For example, three added rows give the added string, " 3 " and the entries
				// string.
				retValue = context.getString(R.string.added) + " " + counter + " " + context.getString(R.string.entries);
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
			retValue = context.getString(R.string.import_file_error);
		}
		return retValue;
	}

	@Override
	public boolean supports(Context context, File f, StringBuffer details)
	{
		String retValue = "";
		String error = null;
		try (CSVReader reader = new CSVReader(new FileReader(f)))
		{
			String[] line = reader.readNext();
			if (line == null)
			{
				error = context.getString(R.string.import_error_first_line);
				details.append(error);
				return false;
			}
			// The header must have exactly five columns, matched below case-insensitively against
			// strings from the current locale's resources.
			if (line.length != 5)
			{
				error = context.getString(R.string.import_error_first_line);
				details.append(error);
				return false;
			}
			if (line[0].compareToIgnoreCase(context.getString(R.string.title)) != 0
					|| line[1].compareToIgnoreCase(context.getString(R.string.url)) != 0
					|| line[2].compareToIgnoreCase(context.getString(R.string.username)) != 0
					|| line[3].compareToIgnoreCase(context.getString(R.string.password)) != 0
					|| line[4].compareToIgnoreCase(context.getString(R.string.notes)) != 0)
			{
				error = context.getString(R.string.import_error_first_line);
				details.append(error);
				return false;
			}
		}
		catch (Exception e)
		{

		}
		details.append(retValue);
		return true;
	}

	/**
	 * Fetches the key from SimpleCrypto once per import and caches it. Any failure is wrapped in
	 * IllegalStateException so that importCsv's per-row catch skips only that row.
	 */
	private String encrypt(Context context, String decrypted)
	{
		try
		{
			if (masterPattern == null)
			{
				masterPattern = SimpleCrypto.getMasterPassword(context);
			}
			return SimpleCrypto.encrypt(masterPattern, decrypted);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
			throw new IllegalStateException("Unable to encrypt entry", e);
		}
	}
}
