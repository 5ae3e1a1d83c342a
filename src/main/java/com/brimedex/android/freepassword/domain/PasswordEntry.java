/*
 * Plain holder for one credential row. Its setters store whatever they are given, with no checks
 * or conversion, so the encrypted or plain form of each field depends entirely on the caller, and
 * encryption and decryption happen outside this class.
 */
package com.brimedex.android.freepassword.domain;

/**
 * One row of the credentials table. User name, password and notes hold the stored (encrypted)
 * text; title and url are plain.
 */
public class PasswordEntry {

	private long id;
	private String title;
	private String url;
	private String username;
	private String password;
	private String notes;
	private long created;
	private long modified;

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}
}
