package com.brimedex.android.importer;

import android.content.Context;

import com.brimedex.android.freepassword.PasswordProvider;

import java.io.File;

/**
 * An importer pairs a format check, supports(), with the import itself; importCsv reports its
 * outcome as a user-facing message string rather than a status code.
 */
public interface CsvImporter
{

	/**
	 * Imports a csv file into the given database.
	 * 
	 * @param context
	 *            the calling context
	 * @param thread
	 *            the thread running the import; the import stops when it is
	 *            interrupted
	 * @param dbHelper
	 *            the database into which this file should be imported
	 * @param f
	 *            the file that should be imported.
	 * @return a String reporting the success or failure of the import
	 */
	public String importCsv(Context context, Thread thread, PasswordProvider.DatabaseHelper dbHelper, File f);

	/**
	 * Checks whether a given file can be imported by the importer object.
	 * 
	 * @param context
	 *            the application's context
	 * @param f
	 *            the file that should be checked
	 * @param details
	 *            a Stringbuffer into which details concerning the interpreted
	 *            file can be placed
	 * @return true if the file can be imported
	 */
	public boolean supports(Context context, File f, StringBuffer details);

}
