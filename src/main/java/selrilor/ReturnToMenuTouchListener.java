/*
 * Touch handler for p002's exit button: touch down swaps in a pressed image, and release closes
 * p002 and starts p000 with a slide animation.
 */
package selrilor;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

class ReturnToMenuTouchListener
implements View.OnTouchListener
{
	final p002 activity;

	ReturnToMenuTouchListener(p002 activity)
	{
		this.activity = activity;
	}

	public synchronized boolean onTouch(View v, MotionEvent event)
	{
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			this.activity.exitButton.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.k000_001));
		} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			this.activity.finish();
			Intent i = new Intent();
			i.setClass(this.activity, p000.class);
			// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing p000 in the task
			// instead of stacking another copy on top.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.activity.startActivity(i);
			this.activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		// Returning false leaves the event to the view's other handlers.
		return false;
	}
}
