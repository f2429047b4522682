/*
 * Downloads one slot's file on its own thread. It streams the URL into a file under sdPath,
 * extracts the archive in place, deletes it and then frees the slot. Progress goes out as
 * "max"/"seek" entries in the slot map plus handler messages 0 (progress), 1 (extracting) and 2
 * (finished), while failures broadcast 204 directly. Every 100th chunk it checks pendingFiles and
 * cancels if the file is listed.
 */
package com.draredor.serivce;

import android.util.Log;
import android.widget.Toast;

import com.github.junrar.testutil.ExtractArchive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

class DownloadThread extends Thread
{

	private String fileUrl;
	private Map progressMap;
	private int slot;
	private int bytesDone;
	final DownloadFileService service;

	/**
	 * Holds -1 until the response is checked, then 0 while downloading, 1 while extracting, 2 when
	 * done and 3 on failure; reportStatus sends it as the message code.
	 */
	public int status;
	
	public DownloadThread(DownloadFileService service, Map progressMap,String fileUrl,int slot) {
		super();
		this.service = service;
		this.progressMap = progressMap;
		this.fileUrl = fileUrl;
		this.slot=slot;
		this.status=-1;
		this.bytesDone=0;
	}

	private void deleteFile(String curFile) 
	{
		File file=new File(curFile);
		if(file.exists())
			file.delete();
	}

	private void downloadFile()
	{
		int readCount=0;
		boolean cancel=false;
		ExtractArchive ea = new ExtractArchive();  

		String fileName=service.getFileName(fileUrl);

		String pathString=service.sdPath+"/教学软件/同步学习/辅导教材";
		File fileDir=new File(pathString);
		if(!fileDir.exists())
		{
			fileDir.mkdirs();
		}
		File targetFile=new File(service.sdPath+"/教学软件/同步学习/辅导教材"+"/"+fileName);

		try
		{
			// Built from the escaped form so that non-ASCII characters go out percent-encoded.
			URL url=new URL(service.encodeUrl(fileUrl));
			HttpURLConnection connection=(HttpURLConnection)url.openConnection();
			InputStream inputStream = connection.getInputStream();
			
			FileOutputStream fileOutputStream=new FileOutputStream(targetFile);
			byte[] buffer =new byte[1024];
			connection.connect();
			if(connection.getResponseCode()<400)
			{
				// getContentLength gives -1 when the server sends no length, and ProgressHandler
				// then shows 0%.
				progressMap.put("max", connection.getContentLength());
				progressMap.put("seek", bytesDone);
				status=0;
				int localCount=0;
				while(inputStream!=null)
				{
					readCount=inputStream.read(buffer);
					if(readCount>0)
					{
						fileOutputStream.write(buffer, 0, readCount);
						bytesDone+=readCount;
						
						// Runs on chunk 0 and every 100th after, about every 100 KB with 1024-byte
						// reads; removeMessages keeps at most one progress message queued.
						if(localCount%100==0)
						{		
							// A name added through addPendingFile ends the loop, and the partial
							// file is deleted below.
							if(service.isFileQueued(fileName))
							{
								cancel=true;
								service.handler.removeMessages(0);
								break;
							}
							progressMap.put("seek", bytesDone);
							service.handler.removeMessages(0);
							service.handler.sendMessage(service.handler.obtainMessage(0,slot,0,fileName));
						}
						
					}
					else
						break;
					localCount++;
				}
			}
			else
			{
				Toast.makeText(service, "连接超时", Toast.LENGTH_SHORT).show();
			}
			connection.disconnect();
			fileOutputStream.close();
			inputStream.close();
			// Message 1 is sent before the blocking extraction so clients see that phase; message
			// 2 follows once the archive is extracted into its own directory and deleted.
			if(cancel==false)
			{
				service.handler.removeMessages(0);
				service.handler.sendMessage(service.handler.obtainMessage(1,slot,0,fileName));
				status=1;
				//压缩包解压
				ea.extractArchive(service.sdPath+"/教学软件/同步学习/辅导教材"+"/"+fileName, service.sdPath+"/教学软件/同步学习/辅导教材"+"/");
				//压缩包解压完成	
				
				//删除压缩包
				deleteFile(service.sdPath+"/教学软件/同步学习/辅导教材"+"/"+fileName);
				//删除压缩包完成
							
				service.handler.sendMessage(service.handler.obtainMessage(2,slot,0,fileName));
				status=2;

				Log.d("DownLoadFileService", "文件处理完成");

			}
			else
			{
				// On cancel the what=2 message carries no file name, so the finish broadcast has a
				// null name. Removing the name from pendingFiles lets a later download of the same
				// file run and broadcast again.
				service.handler.removeMessages(0);
				deleteFile(service.sdPath+"/教学软件/同步学习/辅导教材"+"/"+fileName);
				service.handler.sendMessage(service.handler.obtainMessage(2,slot,0));
				
				service.slotInUse[slot]=-1;
				service.downloadThreads[slot]=null;
				service.fileNames[slot]=null;
				service.pendingFiles.remove(fileName);
			}
		}
		catch (MalformedURLException e1) 
		{
			// A malformed URL only hides the notification and reports 204; run still frees the
			// slot afterwards.
			service.notificationManager.cancel(2131296257+slot);
			service.broadcastProgress(fileName, 204);
			e1.printStackTrace();
		}
		catch (IOException e) 
		{
			//当文件存在时删除
			deleteFile(service.sdPath+"/教学软件/同步学习/辅导教材"+"/"+fileName);
			
			// Any I/O failure, whether in connect, read or write, deletes the partial file, sets
			// status 3 and reports 204.
			service.handler.removeMessages(0);
			service.notificationManager.cancel(2131296257+slot);

			status=3;
			service.broadcastProgress(fileName, 204);
			service.slotInUse[slot]=-1;
			service.downloadThreads[slot]=null;
			service.fileNames[slot]=null;
			service.pendingFiles.remove(fileName);	
			Log.d("DownLoadFileService", "下载失败删除文件");
			e.printStackTrace();
		}
	}

	/**
	 * Replays the current phase as a handler message for a client that bound late. Nothing is sent
	 * while status is -1, and status 3 has no handler case.
	 */
	public void reportStatus()
	{
		if(status!=-1)
			service.handler.sendMessage(service.handler.obtainMessage(status,slot,0,service.getFileName(fileUrl)));
	}

	@Override
	public void run()
	{
		// The slot cleanup after this runs for every outcome, and the service stops only when no
		// other slot is busy.
		downloadFile();

		// 下载完成
		service.slotInUse[slot]=-1;
		service.downloadThreads[slot]=null;
		service.fileNames[slot]=null;
		if(service.allSlotsFree()) service.stopSelf();
	}

}
