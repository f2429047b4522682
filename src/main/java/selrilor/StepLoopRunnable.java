/*
 * Drives an exercise page as a polling state machine on activity.step, looping while
 * activity.running is 1. Each pass acts on the current step, often waiting for
 * AppState.playPending to drop to 0. It then takes any requestedStep set by listeners or delayed
 * runnables. Steps 1, 4 and 6 have no case, so the loop idles in them until a request arrives.
 */
package selrilor;

class StepLoopRunnable
implements Runnable
{
	final p008 activity;

	StepLoopRunnable(p008 activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		while (this.activity.running == 1)
		{
			switch (this.activity.step) {
			// Step 0 loads the page: an older pending refresh is dropped, playPending is raised,
			// and the loop moves to step 1 to wait.
			case 0:
				this.activity.updateHandler.removeMessages(0);
				AppState.playPending = 1;
				this.activity.updateHandler.sendMessage(this.activity.updateHandler.obtainMessage(0));
				this.activity.step += 1;
				break;
			case 2:
				// On the last entry, step 2 stays in place until a request replaces it.
				if ((AppState.playPending == 0) && (this.activity.boxIndex != AppState.instance.entries.size() - 1)) {
					this.activity.boxIndex += 1;
					this.activity.step = 0;
				}
				break;
			case 3:
				if (AppState.playPending == 0) {
					// The answer is shown only after the third mistake; otherwise step 4 just
					// idles.
					if (AppState.instance.mistakeCount > 2)
						this.activity.updateHandler.sendMessage(this.activity.updateHandler.obtainMessage(1));
					this.activity.step += 1;
				}
				break;
			case 5:
				if (AppState.playPending == 0)
				{
					// More than two mistakes reveals the right option through message 3; fewer
					// re-enables the options for another try through message 2.
					if (AppState.instance.mistakeCount > 2) {
						this.activity.updateHandler.sendMessage(this.activity.updateHandler.obtainMessage(3));
						this.activity.step += 1;
					} else {
						this.activity.updateHandler.sendMessage(this.activity.updateHandler.obtainMessage(2));
						this.activity.step += 1;
					}
				}
				break;
			// Steps 7 and 8 move one entry back or forward and do nothing at the first or last
			// entry.
			case 7:
				if (this.activity.boxIndex != 0) {
					this.activity.boxIndex -= 1;
					this.activity.step = 0;
				}
				break;
			case 8:
				if (this.activity.boxIndex != AppState.instance.entries.size() - 1) {
					this.activity.boxIndex += 1;
					this.activity.step = 0;
				}
				break;
			}
			// A step requested from the UI replaces the current one.
			if (this.activity.requestedStep != -1) {
				this.activity.step = this.activity.requestedStep;
				this.activity.requestedStep = -1;
			}
		}
	}
}
