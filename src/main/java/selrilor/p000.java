/*
 * Builds the start screen's list of course files and opens the chosen one. onCreate reads the
 * screen size, loads the license row into NotePadProvider.lastCursor, and lets isPermitted decide
 * whether to search. When permitted, searchFolders fills the static folders list from database
 * path rows or preset mount points, and scanFolders lists each .adr file under those folders that
 * loadExamFile accepts. A first tap on a row selects it, and a second tap on the same row sends
 * handler message 1. openSelectedExam parses the file into AppState.instance and starts p002. The
 * static ready flag gates scanning and opening, and several methods overwrite lastCursor in turn.
 */
package selrilor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class p000 extends Activity implements OnItemClickListener{
	/**
	 * Set by readScreenSize and also read by p002; every margin below scales a 640x480 layout by
	 * these two values.
	 */
	public static int screenHeight,screenWidth;
	ListView listView;
	SimpleAdapter adapter;
	/**
	 * Row index that a second tap must match; onCreate replaces the -1 with the saved "box"
	 * preference, which defaults to 0.
	 */
	int selectedBox=-1;
	boolean pending=true;
	/**
	 * Adapter rows, each a map holding "file" (a File, or null for a message row) and "name".
	 */
	List items=new ArrayList();
	File selectedFile;
	Button exitButton,loadButton;
	
	/**
	 * Mount points tried by scanStandardPaths, each checked for a "教学软件" subfolder, and only when
	 * the database rows yield no folder.
	 */
	String[] presetPaths={"/mnt/sdcard","/mnt/external_sd","/mnt/sdcard2","/storage/sdcard1",
			"/sdcard","/mnt/extSdCard","/mnt/sdcard/external_sd",
			"/mnt/external1","/mnt/sdcard-ext","/sdcard/_ExternalSD","/sdcard2","/mnt/ext_card",
			"/storage/extSdCard","/emmc","/sdcard/external_sd","/mnt/emmc",
			"/storage/sdcard0","/mnt/sdcard/external_storage/sdcard1","/mnt/extsd"};//用于自识别教材盘的搜索

	String licenseInfo=null;//根据这个信息决定功能取舍，包含试用字样则限用天数或小时数
	/**
	 * Static, so it outlives this activity: onDestroy clears it to stop scanDirectory,
	 * p002.onDestroy sets it again, and onItemClick opens a file only while it is true.
	 */
	static boolean ready=false;
	
	Handler handler=new MainHandler(this);
	
	/**
	 * Returns the ExtensionFilter built from the given suffix; scanDirectory passes ".adr".
	 */
	public static FilenameFilter createAdrFilter( final String adrName ) 
    { 
        return( new ExtensionFilter( adrName ) ); 
    } 
	
	/**
	 * Reads NotePadProvider.lastCursor as loadLicense left it, so nothing may query into that
	 * field between the two calls.
	 */
	private boolean isPermitted()
	{
		boolean permitted=false;
		try{
			
			// A row titled with the encrypted device id must exist. isTrialExpired runs before
			// licenseInfo is read because that call is what fills licenseInfo.
			if(NotePadProvider.lastCursor.moveToFirst()){
				if(!isTrialExpired()){
			// No decrypted text permits; text containing "类别" permits only if it also contains
			// "学习"; any other text permits.
			if(licenseInfo==null){
				
				permitted=true;}
			else if(licenseInfo.contains("类别"))
				{if(licenseInfo.contains("学习"))
				{
					permitted=true;
				}
			}
				else
				{permitted=true;
				}}
			}
			
		}//看有无合法注册
		catch(Exception e)
		{
			
		}
		// Any exception, such as a null cursor, leaves the result false.
		return permitted;
}
	
	/**
	 * Each folder is searched in three places: the two course subfolders and then its root.
	 */
	private boolean scanFolders()
	{
	for(int k=0;k<folders.size();k++){
			
			//遍历下面的'教学软件/同步学习/点读教材'和’/教学软件/同步学习/辅导教材‘，如果有adr文件，生成一个条目
			scanDirectory(new File(((CourseFolder)folders.get(k)).rootPath+"/教学软件/同步学习/点读教材"));
			scanDirectory(new File(((CourseFolder)folders.get(k)).rootPath+"/教学软件/同步学习/辅导教材"));
			scanDirectory(new File(((CourseFolder)folders.get(k)).rootPath));
	}
		// An empty result still gets one row with a null file, so the list shows a message and
		// tapping that row opens nothing.
		if(items.size()==0)
		{
			Map oneItem=new HashMap();
			oneItem.put("file",null);
			oneItem.put("name","没教材,请下载！");
			items.add(oneItem);
		}
		handler.sendMessage(handler.obtainMessage(0));
		adapter.notifyDataSetInvalidated();
		
		return false;
		
	}

	/**
	 * listFiles returns null when the path is missing or not a directory, so absent subfolders are
	 * skipped. The loop stops at the first file it meets after ready turns false, which ends the
	 * scan once the activity closes.
	 */
	public void scanDirectory(File targetPath)
	{
		File[] files=targetPath.listFiles(createAdrFilter(".adr"));//在指定路径下搜索adr文件，如果有则加入到已安装的课本列表中
		if(files!=null){
			for(File t:files)//如果找到adr文件，生成一项
		{
			if(ready)
			
			{
			// Each candidate is opened and test-parsed by loadExamFile, and only files that pass
			// become rows.
			if(!t.isDirectory()&&loadExamFile(t))
		{
			Map oneItem=new HashMap();
			oneItem.put("file",t);
			oneItem.put("name",t.getName());
			items.add(oneItem);
			}
			}
			else break;
		}
		}
	
		}
	
	/**
	 * Shared by all instances and rebuilt by searchFolders. Duplicates are rejected by comparing
	 * the canonical path of each folder's "教学软件" subfolder.
	 */
	static ArrayList folders=new ArrayList();
	/**
	 * Database path rows take priority, and the preset mount points are scanned only when those
	 * rows produce no folder at all.
	 */
	void searchFolders()
	{
		folders.clear();
		queryFolderRecords();
		if(folders.size()==0)
		scanStandardPaths();

	}
	
	/**
	 * Replaces NotePadProvider.lastCursor with the rows titled "路径". A row counts only if the path
	 * in its note has a "教学软件" subfolder.
	 */
	void queryFolderRecords()//遍历数据库,找到教材文件夹的路径
	{
		String path=null;
		String[] columns={"title","note"};
		NotePadProvider.lastCursor=managedQuery(NotePadContract.CONTENT_URI,columns,"title=?",new String[]{"路径"},null);
		
		if(NotePadProvider.lastCursor.moveToFirst()){
			CourseFolder cf;
		do{
			path=NotePadProvider.lastCursor.getString(NotePadProvider.lastCursor.getColumnIndex("note"));
			File f=new File(path+"/教学软件");//根据所查询的路径判断教材文件夹是否存在
			
			if(f.exists())//找到教材文件夹
			{
				cf=new CourseFolder(this);
				cf.rootPath=path;
				try {
					cf.canonicalPath=f.getCanonicalPath();
				} catch (IOException e) {
					
					e.printStackTrace();
				}//取得canonicalPath，用于去掉重复的文件夹
				// Linear search for an equal canonical path; k reaching folders.size() means no
				// match, so the folder is new. Two mount points that reach the same storage
				// resolve to one canonical path and are kept once.
				int k=0;
				for(;k<folders.size();k++)
				{
				if(cf.canonicalPath.equals(((CourseFolder)folders.get(k)).canonicalPath))
					break;
				}
				if(k==folders.size())
					folders.add(cf);
				
			}
		}while(NotePadProvider.lastCursor.moveToNext());
		}
	}
	
	/**
	 * Validates a file without keeping it open. It goes through the shared AppState.file, so
	 * whatever was open there is replaced.
	 */
	boolean loadExamFile(File f)
	{
		boolean loadedOk=false;
		try {
			
			AppState.file=new RandomAccessFile(f,"r");
			try{
				if(AppState.instance.checkFormat())//读取标头信息
				{
					AppState.instance.readHeader();
					AppState.instance.readBounds();
					if(AppState.instance.header.boxCount!=0)
					{
						// The section starts 336 bytes past the header's rootOffset, the same
						// arithmetic that openSelectedExam uses.
						AppState.dataOffset=AppState.instance.header.rootOffset+336;
						AppState.dataSize=AppState.instance.header.rootCount;
						// Reset so that only this file's scanSectionOnce result decides validity. A file
						// counts as valid only with a non-zero box count and at least one page
						// structure built.
						AppState.found=0;
						AppState.instance.scanSectionOnce(0,AppState.dataOffset,AppState.dataSize);
						AppState.file.close();
						if(AppState.found!=0)//能生成页面结构才算有效
							loadedOk=true;
					}
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();  
			}
			finally
			{
				// Runs on every path once the file has opened, including format failure and
				// exceptions; closing an already closed RandomAccessFile has no effect.
				try{ AppState.file.close(); }catch(IOException e){}//无效的文件也要关闭
			}
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();  
		}
		// False when the file is missing, fails checkFormat, has a zero box count, builds no page
		// structure, or throws while being read.
		return loadedOk;
	}
	
	/**
	 * Uses the same dedup rule as queryFolderRecords, with k reset for each preset path; an
	 * exception for one path skips only that path.
	 */
	void scanStandardPaths()
	{
		int k=0;
		for(int i=0;i<presetPaths.length;i++)
		{
			try{
				File file=new File(presetPaths[i]+"/教学软件");
				
				if(file.exists())
				{
					CourseFolder cf=new CourseFolder(this);
					cf.rootPath=presetPaths[i];
					cf.canonicalPath=file.getCanonicalPath();
					
					for(k=0;k<folders.size();k++)
					{
					if(cf.canonicalPath.equals(((CourseFolder)folders.get(k)).canonicalPath))
						break;
					}
					if(k==folders.size())
						folders.add(cf);
				}
				
			}
			catch(Exception e)
			{
				
			}
		}
		
		//单独扫描系统主存储器
        int j;
		// The primary external storage is checked last, so a preset path that resolves to the same
		// canonical folder keeps its own rootPath.
		String path=Environment.getExternalStorageDirectory().getAbsolutePath();
		try{
			File file=new File(path+"/教学软件");
			
			if(file.exists())
			{
				CourseFolder cf=new CourseFolder(this);
				cf.rootPath=path;
				cf.canonicalPath=file.getCanonicalPath();
				
				for(j=0;j<folders.size();j++)
				{
				if(cf.canonicalPath.equals(((CourseFolder)folders.get(j)).canonicalPath))
					break;
				}
				if(j==folders.size())
					folders.add(cf);
			}
			
		}
		catch(Exception e)
		{}

}

	/**
	 * Returns true only when a "权限" row exists, its note decrypts to text containing "试用", and the
	 * trial time has run out. As a side effect it sets licenseInfo, which isPermitted reads.
	 */
	boolean isTrialExpired()
	{
		String[] columns={"title","note","created","modified"};
		boolean result=false;
		
		try{
		Cursor cursor=managedQuery(NotePadContract.CONTENT_URI,columns,"title=?",new String[]{"权限"},null);
		
		 if(cursor.moveToFirst()){//游标是否找到了符合条件的行，如找到了说明已经拥有试用资格，接下来判断是否过期了
			
			 String presetLimit=cursor.getString(cursor.getColumnIndex("note"));
			 if(presetLimit!=null)
			 {
				try {
					licenseInfo= CipherUtil.decrypt("mb", presetLimit);
				} catch (Exception e) {
					
					e.printStackTrace();
				} //直接比对有无试用两个字，有的话看合法天数
					if(licenseInfo.contains("试用"))
					{ 
						 int permittedTrialHour=0;
						 
				
				// The count runs from index 2 up to the unit, after the two characters of "试用":
				// "试用7天" gives 7*24 = 168 hours and "试用5小时" gives 5. Text with neither unit leaves
				// 0, so any elapsed time expires it.
				if(licenseInfo.contains("天"))//提取试用天数
					permittedTrialHour=24*Integer.parseInt(licenseInfo.substring(2, licenseInfo.indexOf("天")));  
				else if(licenseInfo.contains("小时"))//提取试用小时数
					permittedTrialHour=Integer.parseInt(licenseInfo.substring(2, licenseInfo.indexOf("小时")));
			 
				long now=System.currentTimeMillis();
				long modified=Long.parseLong(cursor.getString(cursor.getColumnIndex("modified")));
				// Whole hours since the row's "modified" time in milliseconds. A clock earlier than
				// the record also counts as expired.
				long dur=(now-modified)/3600000;
					// Example: 90,000,000 ms since modified is 25 whole hours, which is at least
					// the 24 hours of a one-day trial, so the trial is expired.
					if(dur>=permittedTrialHour||now<modified){ 
				try {
					// When encryption succeeds, presetLimit holds the encrypted device id, the
					// same title loadLicense queries by, so the delete removes that row.
					presetLimit=CipherUtil.encrypt("mb", AppState.instance.deviceUuid(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
						 getContentResolver().delete(NotePadContract.CONTENT_URI,"title=?",new String[]{presetLimit});//删除注册记录
						 result=true;
						 }
					}
					else//试用信息条目存在，但不含有试用字样
						result=false;
			 }
			 else 
				 result=false;
		 }
		 else
			 result=false;
		}
		catch(Exception e)
		{
			
		}
		
		// result becomes true only as the last step of the expiry branch, so an exception anywhere
		// earlier leaves it false.
		return result;
		
	}
	
	/**
	 * Points NotePadProvider.lastCursor at the rows titled with the encrypted device id, for
	 * isPermitted to read.
	 */
	void loadLicense()
	{
		
		 String[] columns={"title","note"};
		 String ekey="";
			try {
				ekey=CipherUtil.encrypt("mb", AppState.instance.deviceUuid(this));//最新注册信息已加密
			} 
			catch (Exception e)
			{
				
				e.printStackTrace();
			}
		 NotePadProvider.lastCursor=managedQuery(NotePadContract.CONTENT_URI,columns,"title=?",new String[]{ekey},null);
			
	}
	
	/**
	 * Starts from the display size, then overrides each dimension from a "屏幕宽度" or "屏幕高度" row; a
	 * missing row or a non-numeric note throws and keeps the display value. It also overwrites
	 * lastCursor, which is why onCreate calls it before loadLicense.
	 */
	void readScreenSize()
	{
		screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		screenHeight=getWindowManager().getDefaultDisplay().getHeight();
		String[] columns={"title","note"};
		
		try{
			
			NotePadProvider.lastCursor=managedQuery(NotePadContract.CONTENT_URI,columns,"title=?",new String[]{"屏幕宽度"},null);
			NotePadProvider.lastCursor.moveToFirst();
			screenWidth=Integer.parseInt(NotePadProvider.lastCursor.getString(NotePadProvider.lastCursor.getColumnIndex("note")));
			}
			catch(Exception e) 
			{
				}
		try{
			
			NotePadProvider.lastCursor=managedQuery(NotePadContract.CONTENT_URI,columns,"title=?",new String[]{"屏幕高度"},null);
			NotePadProvider.lastCursor.moveToFirst();
			screenHeight=Integer.parseInt(NotePadProvider.lastCursor.getString(NotePadProvider.lastCursor.getColumnIndex("note")));
		}
		
		catch(Exception e) 
		{
			
		}


	}
	
	/**
	 * Needs selectedFile set, and leaves that file open in AppState.file for the next screen. A
	 * format failure, a zero box count or an IOException sets ready to true and stays on this
	 * screen.
	 */
	void openSelectedExam()
	{
		try {
			
			AppState.file=new RandomAccessFile(selectedFile,"r");
			AppState.player.setDataFile(selectedFile.getAbsolutePath());
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
		try {
			if(AppState.instance.checkFormat())
			{
				try{
					AppState.instance.readHeader();	
				}
				 catch(IOException e)
					{
			e.printStackTrace();
					 
					}
				if(AppState.instance.header.boxCount==0)
					ready=true;
				else
				{
					SharedPreferences pref=getSharedPreferences("p000",Context.MODE_PRIVATE);
				
					pref.edit().putInt("box",selectedBox).commit();//保存记录以便下一次进入缺省
					
						// Same section location as in loadExamFile; p002 builds its rows and play
						// queues from the lists refilled here.
						AppState.dataOffset=AppState.instance.header.rootOffset+336;
				       AppState.dataSize=AppState.instance.header.rootCount;
					// The lists are emptied before parseSection so entries from a previously opened
					// file are not kept.
					AppState.instance.groups.clear();
				AppState.instance.titles.clear();
				AppState.instance.indexLists.clear();
				AppState.instance.parseSection(0,AppState.dataOffset,AppState.dataSize);//read page bitmaps and titles into memory
				       AppState.instance.caption="综合测试";
				Intent intent=new Intent();
				intent.setClass(p000.this,p002.class);//新的课本装载之后跳转到p002
				// CLEAR_TOP closes any activities above an existing p002 in the task instead of
				// stacking more on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}

			}
			else ready=true;
		} catch (IOException e1) {
			ready=true;
			e1.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.p000);

// Defaults to row 0 when nothing was saved, so the first row starts out selected.
selectedBox=getSharedPreferences("p000",Context.MODE_PRIVATE).getInt("box",0);
readScreenSize();
		
		
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		ImageView iv=(ImageView)findViewById(R.id.imageView1);
		listView=(ListView)findViewById(R.id.listView1);
		
		adapter=new FolderAdapter(this,this,items,R.layout.list1,
				new String[]{"name"},new int[]{R.id.listitem_name});
		
		Rect r1=new Rect();
		// At 1280x720, left is 68*1280/640 = 136 and top is 128*720/480 = 192.
		r1.left=68*screenWidth/640;
		r1.right=112*screenWidth/640;
		r1.top=128*screenHeight/480;
		r1.bottom=96*(screenHeight)/480;
		MarginLayoutParams layoutParams = (MarginLayoutParams) listView.getLayoutParams();
		 layoutParams.setMargins(r1.left, r1.top, r1.right, r1.bottom);
		 listView.setAdapter(adapter);
		
		
		listView.setOnItemClickListener(this);//显示和处理搜索到的课本

		// Must come after readScreenSize, which also writes lastCursor, and before isPermitted,
		// which reads it.
		loadLicense();//读取注册信息
		
		try{			
			boolean permitted=isPermitted();
			if(!permitted)
			{
				Map oneItem=new HashMap();
				oneItem.put("name","  **********软件没有注册***********");
				oneItem.put("file",null);
				items.add(oneItem);
			}
			else
					{
				searchFolders();
					// Set before scanning because scanDirectory adds nothing while ready is false.
					ready=true;
					scanFolders();
					}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		exitButton=(Button)findViewById(R.id.imageButton_exit);
		
		r1.left=576*screenWidth/640;
		r1.right=-2*screenWidth/640;
		r1.top=-4*screenHeight/480;
		r1.bottom=420*(screenHeight)/480;
		 layoutParams = (MarginLayoutParams) exitButton.getLayoutParams();
		 layoutParams.setMargins(r1.left, r1.top, r1.right, r1.bottom);
		exitButton.setOnTouchListener(new ExitTouchListener(this));
		loadButton=(Button)findViewById(R.id.imageButton_load);
		
		r1.left=416*screenWidth/640;
		r1.right=96*screenWidth/640;
		r1.top=24*screenHeight/480;
		r1.bottom=400*(screenHeight)/480;
		 layoutParams = (MarginLayoutParams) loadButton.getLayoutParams();
		 layoutParams.setMargins(r1.left, r1.top, r1.right, r1.bottom);
		loadButton.setOnClickListener(new LoadClickListener(this));

	}
	
	
	@Override
	protected void onDestroy() {
	
		// Cleared first so that any scanDirectory loop still running stops adding rows.
		ready=false;
	// Recycles the first eight frame bitmaps in AppState.instance and nulls each slot, so a later
	// pass skips it.
	for(int i = 0;i<8;i++)
	{
		if(AppState.instance.frames[i]!=null&&!AppState.instance.frames[i].isRecycled()){
			AppState.instance.frames[i].recycle();
			AppState.instance.frames[i]=null;
			Log.d("mb", "QY.qy.bitmap[" + i + "]" + "释放");      
	}
	}
	Log.d("mb", "p000退出");
		super.onDestroy();
	}
	@Override	protected void onResume() 
	{
		
	
	// Message 0 is sent on each resume, just as after every change of selection.
	handler.sendMessage(handler.obtainMessage(0));
	
	super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> mAdapter, View view, int position,long rowid)
	{
		
		// Opening takes two taps: the first only moves the selection, and the second on the same
		// row sends message 1, but only for a row with a file while ready is true.
		if(selectedBox==position)
	{
			selectedFile=(File)((Map)mAdapter.getItemAtPosition(position)).get("file");
			if(selectedFile!=null&&ready)
			{
		handler.sendMessage(handler.obtainMessage(1));
			}
	}
		else{
			selectedBox=position;
			handler.sendMessage(handler.obtainMessage(0));
		
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{

	    // Back finishes the activity, and the key event is still passed on to the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK )
	    {
	    	this.finish();
	    }
	    return super.onKeyDown(keyCode, event);

	}
	
}
