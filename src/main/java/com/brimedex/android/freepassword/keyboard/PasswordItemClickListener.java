package com.brimedex.android.freepassword.keyboard;

public interface PasswordItemClickListener {

    /**
     * text carries decrypted credential text, never null: a row that does not decrypt is not
     * passed on.
     */
    void onPasswordItemClicked(String text);

}
