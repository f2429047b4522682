/*
 * Touch handler for an exit button: it shows a pressed image on touch down and, on release, closes
 * the activity with a slide animation.
 */
package selrilor;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

class ExitTouchListener
implements View.OnTouchListener
{
	final Activity activity;

	ExitTouchListener(Activity activity)
	{
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
			v.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.k000_001));
		else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			this.activity.finish();
			// The transition is set right after finish so that it applies to this closing.
			this.activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		// Returning false lets the view's own touch handling still run.
		return false;
	}
}
