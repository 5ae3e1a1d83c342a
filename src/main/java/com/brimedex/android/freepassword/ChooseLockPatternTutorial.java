/*
 * Walks the user through recording an unlock pattern as a small state machine. onCreate shows the
 * intro layout, and the next button swaps in the recording layout through showRecording. From then
 * on onPatternDetected and the footer buttons move mStage through updateStage, which sets every
 * label, button and the pattern view's enabled state from the stage alone. The first valid drawing
 * is copied into mChosenPattern, a second drawing must equal it, and the confirm button then
 * passes it to saveChosenPattern.
 */
package com.brimedex.android.freepassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Explains the unlock pattern, then records one: drawn once, drawn again to confirm, and saved as
 * the master pattern with the lock switched on. On first run the user goes on to the credential
 * list; otherwise back to where the change was asked for.
 */
public class ChooseLockPatternTutorial extends Activity implements View.OnClickListener,
		LockPatternView.OnPatternListener {

	/**
	 * Order matters here: updateStage treats every constant from NeedToConfirm onward as the
	 * confirming half, so a new stage must go on the correct side of that line.
	 */
	private enum Stage {
		Introduction, ChoiceTooShort, FirstChoiceValid, NeedToConfirm, ConfirmWrong, ChoiceConfirmed
	}

	private LockPatternUtils mLockPatternUtils;
	/**
	 * Read once in onCreate, before any save, so it still tells whether a pattern existed when
	 * this screen opened, even after saveChosenPattern has stored one.
	 */
	private boolean mFirstRun;
	private Stage mStage;
	/**
	 * Null until a first drawing passes the length check; the copy made there is what the
	 * confirming drawing is compared with and what gets saved.
	 */
	private List<LockPatternView.Cell> mChosenPattern;

	/**
	 * The view fields below are set only by showRecording, and updateStage and the pattern
	 * callbacks use them, so neither may run before the next button has been pressed.
	 */
	private TextView mHeaderText;
	private TextView mFooterText;
	private LockPatternView mLockPatternView;
	private Button mFooterLeftButton;
	private Button mFooterRightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mLockPatternUtils = new LockPatternUtils(getContentResolver(), this);
		mFirstRun = !mLockPatternUtils.isPatternEverChosen();

		setContentView(R.layout.choose_lock_pattern_tutorial);
		findViewById(R.id.next_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next_button:
			showRecording();
			break;
		case R.id.footerLeftButton:
			// Retry or Restart drops the first choice, so the next drawing is taken as a new first
			// choice rather than as a confirmation.
			mChosenPattern = null;
			updateStage(Stage.Introduction);
			break;
		case R.id.footerRightButton:
			// The right button is enabled only in these two stages, so no other stage leads to an
			// action here.
			if (mStage == Stage.FirstChoiceValid) {
				updateStage(Stage.NeedToConfirm);
			} else if (mStage == Stage.ChoiceConfirmed) {
				saveChosenPattern();
			}
			break;
		}
	}

	private void showRecording() {
		setContentView(R.layout.choose_lock_pattern);
		mHeaderText = (TextView) findViewById(R.id.headerText);
		mFooterText = (TextView) findViewById(R.id.footerText);
		mLockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
		mFooterLeftButton = (Button) findViewById(R.id.footerLeftButton);
		mFooterRightButton = (Button) findViewById(R.id.footerRightButton);

		mLockPatternView.setOnPatternListener(this);
		mLockPatternView.setTactileFeedbackEnabled(mLockPatternUtils.isTactileFeedbackEnabled());
		mFooterLeftButton.setOnClickListener(this);
		mFooterRightButton.setOnClickListener(this);
		updateStage(Stage.Introduction);
	}

	private void updateStage(Stage stage) {
		mStage = stage;
		// For example, NeedToConfirm, ConfirmWrong and ChoiceConfirmed give true, while
		// Introduction, ChoiceTooShort and FirstChoiceValid give false.
		boolean confirming = stage.compareTo(Stage.NeedToConfirm) >= 0;
		mFooterText.setText("");
		mFooterLeftButton.setText(confirming ? R.string.lockpattern_restart_button_text
				: R.string.lockpattern_retry_button_text);
		mFooterLeftButton.setEnabled(stage != Stage.Introduction);
		mFooterRightButton.setText(confirming ? R.string.lockpattern_confirm_button_text
				: R.string.lockpattern_continue_button_text);
		mFooterRightButton.setEnabled(stage == Stage.FirstChoiceValid || stage == Stage.ChoiceConfirmed);
		// Drawing is locked while a choice waits for the right button, so a stray touch cannot
		// replace it; in the error stages the view stays on for another try.
		mLockPatternView.setEnabled(stage != Stage.FirstChoiceValid && stage != Stage.ChoiceConfirmed);

		switch (stage) {
		case Introduction:
			mHeaderText.setText(R.string.lockpattern_recording_intro_header);
			mFooterText.setText(R.string.lockpattern_recording_intro_footer);
			mLockPatternView.clearPattern();
			break;
		case ChoiceTooShort:
			mHeaderText.setText(getString(R.string.lockpattern_recording_incorrect_too_short,
					LockPatternUtils.MIN_LOCK_PATTERN_SIZE));
			// The rejected drawing stays on screen in the error colour until the next touch, which
			// clears it as it starts.
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			break;
		case FirstChoiceValid:
			mHeaderText.setText(R.string.lockpattern_pattern_entered_header);
			break;
		case NeedToConfirm:
			mHeaderText.setText(R.string.lockpattern_need_to_confirm);
			mLockPatternView.clearPattern();
			break;
		case ConfirmWrong:
			mHeaderText.setText(R.string.lockpattern_need_to_confirm);
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			break;
		case ChoiceConfirmed:
			mHeaderText.setText(R.string.lockpattern_pattern_confirmed_header);
			break;
		}
	}

	private void saveChosenPattern() {
		mLockPatternUtils.saveLockPattern(mChosenPattern);
		mLockPatternUtils.setLockPatternEnabled(true);
		// Only the first setup logs in and moves on to the credential list; otherwise the screen
		// just closes and returns to whatever opened it.
		if (mFirstRun) {
			SecurityManager.login(this);
			startActivity(new Intent(this, CredentialsList.class));
		}
		finish();
	}

	public void onPatternStart() {
		mHeaderText.setText(R.string.lockpattern_recording_inprogress);
		mFooterText.setText("");
	}

	public void onPatternCleared() {
	}

	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// In the confirming stages any length is accepted; a short or different drawing simply
		// gives ConfirmWrong and keeps mChosenPattern for the next try.
		if (mStage == Stage.NeedToConfirm || mStage == Stage.ConfirmWrong) {
			// List equality compares element by element, and cells are shared instances, so this
			// holds only for the same dots in the same order.
			updateStage(pattern.equals(mChosenPattern) ? Stage.ChoiceConfirmed : Stage.ConfirmWrong);
		} else if (pattern.size() < LockPatternUtils.MIN_LOCK_PATTERN_SIZE) {
			updateStage(Stage.ChoiceTooShort);
		} else {
			// Taking a copy keeps the chosen pattern apart from the list the view handed over.
			mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
			updateStage(Stage.FirstChoiceValid);
		}
	}
}
