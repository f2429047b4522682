/*
 * Checks a typed answer when the keyboard's done action or the Enter key fires. The text is
 * compared with the answer of the entry at the activity's boxIndex in AppState's entries list.
 * Feedback sounds are played and mistakes counted through AppState. The outcome is reported only
 * by setting the activity's requestedStep, which StepLoopRunnable picks up: 2 after a right
 * answer, 3 after a counted wrong one.
 */
package selrilor;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class AnswerEditorActionListener
implements TextView.OnEditorActionListener
{
	final p008 activity;

	AnswerEditorActionListener(p008 activity)
	{
		this.activity = activity;
	}

	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
			try {
				// Matching ignores case, so Apple typed against a stored apple counts as right.
				if (this.activity.answerInput.getText().toString().compareToIgnoreCase(((PageEntry)AppState.instance.entries.get(this.activity.boxIndex)).answer) == 0)
				{
					// The field stops taking focus, so an answered entry cannot be edited again.
					this.activity.answerInput.setFocusableInTouchMode(false);
					this.activity.answerInput.setFocusable(false);
					this.activity.answerInput.setTextColor(Color.BLACK);
					// playPending is raised before the sound starts; the step loop waits for it to
					// return to 0 before moving on.
					AppState.playPending = 1;
					AppState.instance.stopAll();
					// The first sound is used for a first-try answer; the second is used once any
					// mistake was made on this entry.
					if (AppState.instance.mistakeCount == 0)
						AppState.instance.playSound(this.activity, AppState.instance.yesSounds[0].intValue(), this.activity);
					else {
						AppState.instance.playSound(this.activity, AppState.instance.yesSounds[1].intValue(), this.activity);
					}
					this.activity.requestedStep = 2;
					InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(this.activity.answerInput.getWindowToken(), 0);
				} else {
					this.activity.answerInput.setTextColor(Color.RED);
					// Only the first three mistakes are counted and voiced. noSounds is indexed by
					// the count before it is incremented, so slots 0 to 2 are used. Later wrong
					// answers only turn the text red.
					if (AppState.instance.mistakeCount < 3) {
						AppState.playPending = 1;
						AppState.instance.stopAll();
						AppState.instance.playSound(this.activity, AppState.instance.noSounds[AppState.instance.mistakeCount].intValue(), this.activity);
						AppState.instance.mistakeCount += 1;

						// On the third mistake the field is locked and the keyboard closed; step 3
						// then leads to the answer being shown.
						if (AppState.instance.mistakeCount >= 3) {
							this.activity.answerInput.setFocusableInTouchMode(false);
							this.activity.answerInput.setFocusable(false);
							InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(this.activity.answerInput.getWindowToken(), 0);
						}
						this.activity.requestedStep = 3;
					}
				}
			}
			catch (Exception e)
			{
			}
		// Returning false leaves the editor action unconsumed.
		return false;
	}
}
