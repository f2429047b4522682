/*
 * Turns download thread messages into notification updates and client broadcasts on the main
 * thread. msg.what gives the phase, arg1 the slot and obj the file name.
 */
package com.draredor.serivce;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

import selrilor.R;

class ProgressHandler extends Handler
{
	final DownloadFileService service;

	ProgressHandler(DownloadFileService service) {
		super();
		this.service = service;
	}
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case 0:
				// The percent uses a long product so that seek*100 can't overflow on large files:
				// seek 512000 of max 1024000 gives 51200000/1024000 = 50.
				int max=(Integer)((Map)service.progressMaps.get(msg.arg1)).get("max");
				int percent=max>0?(int)((Integer)((Map)service.progressMaps.get(msg.arg1)).get("seek")*100L/max):0;//服务器未给长度时为0
				((Notification)service.notifications.get(msg.arg1)).contentView.setTextViewText(R.id.down_notify_view_text1, percent+"%");
				((Notification)service.notifications.get(msg.arg1)).contentView.setProgressBar(R.id.down_notify_view_progress, 100, percent, false);
				service.notificationManager.notify(2131296257+msg.arg1, (Notification)service.notifications.get(msg.arg1));
				service.broadcastProgress((String)msg.obj, percent);
				break;
			case 1:
				((Notification)service.notifications.get(msg.arg1)).contentView.setTextViewText(R.id.down_notify_view_text1, "正在解压文件...");
				((Notification)service.notifications.get(msg.arg1)).contentView.setProgressBar(R.id.down_notify_view_progress, 0, 0, true);
				service.notificationManager.notify(2131296257+msg.arg1, (Notification)service.notifications.get(msg.arg1));
				service.broadcastProgress((String)msg.obj, 202);
				break;
			case 2:
				service.notificationManager.cancel(2131296257+msg.arg1);
				service.broadcastProgress((String)msg.obj, 203);
				break;
		}
	}
}
