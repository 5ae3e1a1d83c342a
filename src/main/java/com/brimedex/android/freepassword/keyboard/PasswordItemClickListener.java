package com.brimedex.android.freepassword.keyboard;

public interface PasswordItemClickListener {

    /**
     * note carries decrypted credential text; a short click can pass null when the password fails
     * to decrypt.
     */
    void onPasswordItemClicked(String note);

}
