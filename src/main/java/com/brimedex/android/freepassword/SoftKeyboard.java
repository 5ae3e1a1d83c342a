package com.brimedex.android.freepassword;

import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.brimedex.android.freepassword.keyboard.ChooserScreenView;
import com.brimedex.android.freepassword.keyboard.KeyboardSecurityManager;
import com.brimedex.android.freepassword.keyboard.KeyboardUtils;
import com.brimedex.android.freepassword.keyboard.PasswordItemClickListener;
import com.brimedex.android.list.CredentialListAdapter;

/**
 * Input method that shows one of three views: a not-supported view when no lock pattern exists,
 * the unlock screen when logged out, and the password chooser when logged in.
 */
public class SoftKeyboard extends InputMethodService 
        implements KeyboardView.OnKeyboardActionListener, KeyguardScreenCallback, PasswordItemClickListener {
    static final boolean DEBUG = false;
    static final boolean PROCESS_HARD_KEYS = true;
    
    private View mInputView;
    
    private StringBuilder mComposing = new StringBuilder();

    private UnlockScreen mUnlockScreen;
    private View mNotSupportedScreen;
    private View mCurrentScreen;

    private ChooserScreenView mChooserScreen;

    private String mWordSeparators;

    /**
     * Main initialization of the input method component.  Be sure to call
     * to super class.
     */
    @Override 
    public void onCreate() {
        super.onCreate();
        // Every new service instance starts logged out, so the first input view asks for the
        // pattern.
        KeyboardSecurityManager.logout(this);
        // Read once here; isWordSeparator relies on this being set before any key handling.
        mWordSeparators = getResources().getString(R.string.word_separators);
    }
    
    /**
     * This is the point where you can do all of your UI initialization.  It
     * is called after creation and any configuration change.
     */
    @Override 
    public void onInitializeInterface() {
        // The views are built once per interface initialization and reused; onCreateInputView and
        // updateScreenState only choose among them.
        mUnlockScreen = 
            new KeyboardUnlockScreen(this, new LockPatternUtils(getContentResolver(), this), 
                    this, 0, R.layout.keyboard_screen_unlock);
        
        mChooserScreen = (ChooserScreenView)getLayoutInflater().inflate(R.layout.keyboard_password_list, null);
        mChooserScreen.setService(this);
        mChooserScreen.setListener(this);
        // Full width and a fixed height of 200 pixels.
        mChooserScreen.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 200));
        
        mNotSupportedScreen = getLayoutInflater().inflate(R.layout.not_supported, null);
    }

    /**
     * Called by the framework when your view for creating input needs to
     * be generated.  This will be called the first time your input method
     * is displayed, and every time it needs to be re-created such as due to
     * a configuration change.
     */
    @Override public View onCreateInputView() {
        
        //if pattern lock hasn't been setup yet
        LockPatternUtils utils = new LockPatternUtils(getContentResolver(), this);
        
        // The pattern check comes first because without a chosen pattern there is nothing to
        // unlock with, whatever the login state.
        if(!utils.isPatternEverChosen()){
            mCurrentScreen = mNotSupportedScreen;
        }else{
            if(!KeyboardSecurityManager.isLoggedIn(this)){
                mCurrentScreen = mUnlockScreen;
            }else{
                mCurrentScreen = mChooserScreen;
            }
        }

        return mCurrentScreen;
    }

    @Override public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);

    }

    /**
     * Called when the keyboard window is hidden.  Logs out, resets the screen and
     * optionally switches to the default keyboard.
     */
    @Override public void onWindowHidden() {
        // Logout must come before updateScreenState, so the state check picks the unlock screen
        // and not the chooser.
        super.onWindowHidden();
        
        //clear login state so we require password to get back into the app
        KeyboardSecurityManager.logout(this);
        
        //force change back to unlock screen and notify unlock screen that is resumed
        updateScreenState();
        
        // This is the default preferences file name, which is where SoftKeyboardSettings stores
        // its values. A switch that was never set counts as false.
        SharedPreferences prefs = getSharedPreferences(Password.SYSTEM_PREFS, MODE_PRIVATE);
        if(prefs.getBoolean(SoftKeyboardSettings.SWITCH_ON_CLOSE, false)){
            KeyboardUtils.startDefaultKeyboard(this);
        }
        
    }
    
    /**
     * Called when we're not in an input session or the user has navigated to something
     * without a virtual keyboard other than the IME.  Generally set current screen back to
     * lock screen.
     */
    public void onFinishInput(){
        super.onFinishInput();
        updateScreenState();
    }
    
    /**
     * Uses the same choice as onCreateInputView, but also resumes the unlock screen before showing
     * it and pushes the result through setInputView.
     */
    public void updateScreenState(){
        //if pattern lock hasn't been setup yet
        LockPatternUtils utils = new LockPatternUtils(getContentResolver(), this);
        
        if(!utils.isPatternEverChosen()){
            mCurrentScreen = mNotSupportedScreen;
        }else{
            if(!KeyboardSecurityManager.isLoggedIn(this)){
                mUnlockScreen.onResume();
                mCurrentScreen = mUnlockScreen;
            }else{
                mCurrentScreen = mChooserScreen;
            }
        }
        
        setInputView(mCurrentScreen);
    }

    /**
     * Always true, so the input window is shown even without an explicit request.
     */
    @Override public boolean isShowInputRequested() {
       return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (PROCESS_HARD_KEYS) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Consume the back key only while an input view is set.
                    if (event.getRepeatCount() == 0 && mInputView != null) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DEL:
                    // Special handling of the delete key: if we currently are
                    // composing text for the user, we want to modify that instead
                    // of let the application to the delete itself.
                    if (mComposing.length() > 0) {
                        onKey(Keyboard.KEYCODE_DELETE, null);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    // Let the underlying text editor always handle these.
                    return false;
                default:
                    // Only Alt+Space is rewritten. Without an input connection the key falls
                    // through to the superclass.
                    if (keyCode == KeyEvent.KEYCODE_SPACE && (event.getMetaState()&KeyEvent.META_ALT_ON) != 0) {
                        InputConnection ic = getCurrentInputConnection();
                        if (ic != null) {
                            // Alt-space is rewritten to type the word "android".
                            ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
                            keyDownUp(KeyEvent.KEYCODE_A);
                            keyDownUp(KeyEvent.KEYCODE_N);
                            keyDownUp(KeyEvent.KEYCODE_D);
                            keyDownUp(KeyEvent.KEYCODE_R);
                            keyDownUp(KeyEvent.KEYCODE_O);
                            keyDownUp(KeyEvent.KEYCODE_I);
                            keyDownUp(KeyEvent.KEYCODE_D);
                            return true;
                        }
                    }
                    break;
            }
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Commits any pending composition and empties the buffer. Does nothing when the buffer is
     * empty.
     */
    private void commitTyped(InputConnection inputConnection) {
        if (mComposing.length() > 0) {
            inputConnection.commitText(mComposing, mComposing.length());
            mComposing.setLength(0);
        }
    }

    /**
     * Sends a press and then a release. It needs a current input connection, which onKeyDown
     * checks before calling it.
     */
    private void keyDownUp(int keyEventCode) {
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }

    /**
     * Always show the input view, even when a hardware keyboard is present.
     */
    @Override public boolean onEvaluateInputViewShown() {
        return true;
    }
    
    

    // Implementation of KeyboardView.OnKeyboardActionListener

    public void onKey(int primaryCode, int[] keyCodes) {
    }

    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // The batch makes the pending composition and the new text reach the editor as one
            // edit.
            ic.beginBatchEdit();
            if (mComposing.length() > 0) {
                commitTyped(ic);
            }
            ic.commitText(text, 0);
            ic.endBatchEdit();
        }
    }
    
    
    /**
     * Pending text is committed before the window hides, then the login is cleared.
     */
    private void handleClose() {
        commitTyped(getCurrentInputConnection());
        requestHideSelf(0);
        KeyboardSecurityManager.logout(this);
    }

    private String getWordSeparators() {
        return mWordSeparators;
    }
    
    public boolean isWordSeparator(int code) {
        String separators = getWordSeparators();
        // The code is narrowed to a single UTF-16 char before the lookup.
        return separators.contains(String.valueOf((char)code));
    }

    public void swipeDown() {
        handleClose();
    }

    public void swipeUp() {
    }
    
    public void onPress(int primaryCode) {
    }
    
    public void onRelease(int primaryCode) {
    }

    public void swipeLeft() {
    }

    public void swipeRight() {
    }

    /**
     * The callbacks below satisfy KeyguardScreenCallback. Only keyguardDone acts; the rest do
     * nothing or return false.
     */
    public boolean doesFallbackUnlockScreenExist() {
        return false;
    }

    public void forgotPattern(boolean isForgotten) {
    }

    public void goToLockScreen() {
    }

    public void goToUnlockScreen() {
    }

    public boolean isSecure() {
        return false;
    }
  
    public boolean isVerifyUnlockOnly() {
              return false;
    }

    public void recreateMe() {
    }
 
    public void reportFailedPatternAttempt() {
    }
  
    public void takeEmergencyCallAction() {
    }

    public void keyguardDone(boolean authenticated) {
        // Only a successful unlock logs in and switches to the chooser; a failed attempt leaves
        // the unlock screen in place.
        if(authenticated){
            KeyboardSecurityManager.login(this);
            // The chooser's adapter decrypts the user names with the key of this unlock.
            ((CredentialListAdapter) mChooserScreen.getListView().getAdapter()).setMasterPattern(SimpleCrypto.getMasterPassword(this));
            mCurrentScreen = mChooserScreen;
            setInputView(mCurrentScreen);     
        }        
    }

    public void keyguardDoneDrawing() {
    }

    public void pokeWakelock() {
    }

    public void pokeWakelock(int millisecond) {
    }

    
        
    public void onPasswordItemClicked(String password){
        // Ignored when no input has started. The password is set as composing text, so a later
        // pick replaces it until it is committed.
        if(getCurrentInputStarted()){
            getCurrentInputConnection().setComposingText(password, password.length());
        }
    }
    
}
