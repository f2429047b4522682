/*
 * Runs after the shorter delay that follows filling in the typed answer: it requests step 2 and
 * clears playPending, so the step loop can advance.
 */
package selrilor;

class ResetDelayRunnableShort
implements Runnable
{
	final SequenceHandler sequenceHandler;

	ResetDelayRunnableShort(SequenceHandler handler)
	{
		this.sequenceHandler = handler;
	}

	public void run()
	{
		this.sequenceHandler.activity.requestedStep = 2;
		AppState.playPending = 0;
	}
}
