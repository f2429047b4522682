package selrilor;

/* 服务报来的下载进度交给 DownloadManager 的 handler: what 为状态, obj 为文件名 */
class DownloadCallback extends com.draredor.serivce.RemoteMessageCallbackStub
{
	final DownloadManager activity;

	DownloadCallback(DownloadManager activity)
	{
		this.activity = activity;
	}

	public void onProgress(String fileName, int status)
	{
		this.activity.handler.sendMessage(this.activity.handler.obtainMessage(status, fileName));
	}
}
