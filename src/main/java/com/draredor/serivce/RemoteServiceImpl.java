/*
 * Forwards each client request to the shared DownloadFileService state.
 */
package com.draredor.serivce;

class RemoteServiceImpl extends RemoteServiceStub
{
		final DownloadFileService service;

		RemoteServiceImpl(DownloadFileService service) {
			super();
			this.service = service;
		}
	
	@Override
	public void resendStatus()
	{
		// Only live threads are asked, so finished slots send nothing.
		for(int i=0;i<3;i++)
		{
			if(service.downloadThreads[i]!=null&&service.downloadThreads[i].isAlive())
			{
				service.downloadThreads[i].reportStatus();
			}
		}
	}
	
	@Override
	public void unregisterCallback(RemoteMessageCallback cb)
    {
		if(cb!=null)service.callbacks.unregister(cb);
    }

	@Override
	public void addPendingFile(String fileName)
	{
		// Only the key matters: the name then cancels a running download and mutes its broadcasts.
		service.pendingFiles.put(fileName, "file");
	}

	@Override
	public void registerCallback(RemoteMessageCallback cb)
    {
		if(cb!=null)service.callbacks.register(cb);
    }

}
