/*
 * Runs after the longer delay that follows revealing the right option: it requests step 2 and
 * clears playPending, so the step loop can move to the next entry.
 */
package selrilor;

class ResetDelayRunnableLong
implements Runnable
{
	final SequenceHandler sequenceHandler;

	ResetDelayRunnableLong(SequenceHandler handler)
	{
		this.sequenceHandler = handler;
	}

	public void run()
	{
		this.sequenceHandler.activity.requestedStep = 2;
		AppState.playPending = 0;
	}
}
