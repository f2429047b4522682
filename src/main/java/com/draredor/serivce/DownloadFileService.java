/*
 * Runs up to three downloads at once as an Android service. Each download sits in a numbered slot
 * that holds a DownloadThread, a progress map, a notification and a file name. onStartCommand
 * claims a free slot and starts the thread. The thread writes progress into its slot's map and
 * posts messages to ProgressHandler on the main thread, which updates the notification and calls
 * broadcastProgress to reach registered clients. Names in pendingFiles cancel a running download
 * and silence its broadcasts, and the service stops itself once every slot is free again.
 */
package com.draredor.serivce;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import selrilor.DownloadManager;
import selrilor.R;

public class DownloadFileService extends Service
{

	Handler handler=new ProgressHandler(this);

	NotificationManager notificationManager;

	/**
	 * Per-slot flag, -1 for free and 1 for in use; its length of 3 is the download limit that
	 * every slot loop here assumes.
	 */
	int[] slotInUse;

	/**
	 * File names that clients asked to drop through addPendingFile; only the keys are read. It is
	 * synchronized because binder threads, download threads and the main thread all touch it.
	 */
	Map pendingFiles=Collections.synchronizedMap(new HashMap());

	String sdPath;

	/**
	 * One Map per slot with the keys "max" and "seek", written by that slot's DownloadThread and
	 * read by ProgressHandler.
	 */
	ArrayList progressMaps;

	/**
	 * Notification per slot, indexed like progressMaps; entries start null and are set when a slot
	 * is claimed.
	 */
	ArrayList notifications;

	DownloadThread []downloadThreads;

	String []fileNames;//保存正在下载的文件名称

	private boolean queryBusy=false;//文件查询忙标志

	final RemoteCallbackList callbacks=new RemoteCallbackList();

	/**
	 * Binder returned from onBind, through which clients register callbacks, mark files and ask
	 * for a status resend.
	 */
	private final RemoteServiceStub mBinder=new RemoteServiceImpl(this);


	/**
	 * Returns the lowest free slot index and marks it used, or -1 when all three are busy; it is
	 * only called from onStartCommand, which runs on the main thread.
	 */
	private int findFreeSlot()
	{
		for (int i = 0; i <3 ; i++)
			if(slotInUse[i]==-1)
			{
				slotInUse[i]=1;
				return i;
			}
		return -1;
	}
	
	/**
	 * Shows the notification at once under the fixed base id plus the slot, and returns it so
	 * ProgressHandler can later edit the same RemoteViews; tapping it opens DownloadManager.
	 */
	private Notification createNotification(int pos,String fileName)
	{
		Notification notification=new Notification();
		notification.icon=android.R.drawable.stat_sys_download;
		notification.tickerText="开始下载文件...";
		notification.contentView=new RemoteViews(getPackageName(),R.layout.down_notify_view);
		notification.contentView.setTextViewText(R.id.down_notify_file_name, fileName);
		Intent notificationIntent = new Intent(DownloadFileService.this,DownloadManager.class);				  
		notification.contentIntent=PendingIntent.getActivity(DownloadFileService.this, 0, notificationIntent, 0);
		notificationManager.notify(2131296257+pos,notification);
		return notification;
	}

	/**
	 * Skips every callback while the name is in pendingFiles. It is synchronized because
	 * RemoteCallbackList allows only one broadcast at a time, and the handler and download threads
	 * both call this. A RemoteException from one client is logged and the remaining clients still
	 * get the call.
	 */
	synchronized void broadcastProgress(String fileName,int status)
	{
		  int N = callbacks.beginBroadcast();
		  for (int i=0; i<N; i++) {
			  try {
				  if(!pendingFiles.containsKey(fileName))
				  {
					  ((RemoteMessageCallback)callbacks.getBroadcastItem(i)).onProgress(fileName, status);
				  }

			  } catch (RemoteException e) {
				  e.printStackTrace();
			  }
		  }
		  callbacks.finishBroadcast();
	}
	//没有下载任务占用时返回true
	final boolean allSlotsFree()
	{
		for(int i=0;i<3;i++)
			if(slotInUse[i]==1)
				return false;
		return true;
	}
	
	/**
	 * A null entry marks a free slot, so free slots never match.
	 */
	private boolean isDownloading(String fileName)
	{
		boolean isDown;
		isDown =false;
		for(int i=0;i<3;i++)
		{
			if(fileNames[i]!=null&&fileNames[i].equals(fileName))
			{
				isDown=true;
				Log.d("DownLoadFileService", "Find");
				break;
			}
		}
		
		return isDown;
	}

	public String getFileName(String url)
	{
		int pos=0;
		String fileName = null;
		pos=url.lastIndexOf("/");
		if(pos!=-1)
		{
			int len=url.length();
			fileName=url.substring(pos+1,len);
		}
		return fileName;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.d("DownLoadFileService", "onBind");
		// DownloadThread builds its target directory from sdPath, so it is read from the binding
		// intent.
		sdPath=(String) intent.getCharSequenceExtra("sdpath");
		return mBinder;
	}
	
	@Override
	public void onCreate()
	{
		// Each per-slot list gets exactly three entries so that set(slot, ...) and get(slot) work
		// for slots 0 to 2.
		progressMaps=new ArrayList();
		notifications=new ArrayList();
		slotInUse=new int[3];
		downloadThreads=new DownloadThread[3];
		
		notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		fileNames=new String[3];
		for(int i=0;i<3;i++)
		{
			slotInUse[i]=-1;
			Map<String,Integer> progressMap=new HashMap<String,Integer>();
			progressMaps.add(progressMap);//向数组添加同等长度的对象数据 progressMap 以便下载线程共用
			notifications.add(null);//申请同等长度空间
			fileNames[i]=null;

			downloadThreads[i]=null;
		}
		Log.d("DownLoadFileService", "onCreate");
	}

	@Override
	public void onDestroy()
	{
		callbacks.kill();
		// Drops queued what=2 handler messages so that no finish broadcast runs after the
		// callbacks are killed.
		handler.removeMessages(2);
		Log.d("DownLoadFileService", "onDestroy");
	}

	/**
	 * Percent-encodes as UTF-8 each character whose code is above 160 and keeps the rest, so
	 * "a/é.rar" (é is 233) becomes "a/%C3%A9.rar" while spaces and ASCII stay as they are.
	 */
	public String encodeUrl(String strUrl)
	{
		StringBuffer stringBuffer = new StringBuffer();
		for(int i=0;i<strUrl.length();i++)
		{
			if(strUrl.charAt(i)>160)
			{
				try {
					stringBuffer.append(URLEncoder.encode(strUrl.substring(i, i + 1),"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			else
			{
				stringBuffer.append(strUrl.charAt(i));
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * DownloadThread polls this to decide whether to cancel; a true result means the name was
	 * added through addPendingFile.
	 */
	public synchronized boolean isFileQueued(String fileName)
	{
		boolean  isQueued=false;
		if(queryBusy)
		{
			try {
				wait();
				Log.d("DownLoadFileService", "wait()");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		queryBusy=true;
		// Iterating a synchronizedMap view needs the map's own lock, or a concurrent put from
		// addPendingFile could throw ConcurrentModificationException.
		synchronized(pendingFiles)
		{
			Iterator iterator=pendingFiles.entrySet().iterator();
			Map.Entry entry;
			while(iterator.hasNext())
			{
				entry=(Map.Entry)iterator.next();
				if(((String)entry.getKey()).equals(fileName))
				{
					Log.d("DownLoadFileService", "isFind");
					isQueued=true;
					break;
				}
			}
		}
		queryBusy=false;
		notifyAll();
		return isQueued;
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		if(intent==null)//被系统重启的服务没有下载任务
			return START_STICKY;
		// The file name taken from this URL is the key used in fileNames, pendingFiles and every
		// broadcast.
		String url=(String) intent.getCharSequenceExtra("urlFile");
		String fileName=getFileName(url);
		boolean isDown=isDownloading(fileName);
		int slot=-1;
		// A file that is already running, or any request while all three slots are taken, is
		// dropped with no queue and no message to clients.
		if(!isDown)
		{
			slot=findFreeSlot();
			if(slot!=-1)
			{
				notifications.set(slot,createNotification(slot, fileName));
				fileNames[slot]=fileName;

				// 201 tells clients the download has started, before the thread exists.
				broadcastProgress(fileName, 201);
				downloadThreads[slot]=new DownloadThread(this,(Map)progressMaps.get(slot),url,slot);
				downloadThreads[slot].start();
			}
		}
		
		Log.d("DownLoadFileService", "onStartCommand");
		return START_STICKY;
	}
}
