/*
 * Lists the titles that openSelectedExam left in AppState.instance and lets the user pick one. A
 * first tap on a row selects it and starts playback of that row's index list through
 * AppState.instance.playQueue. A second tap on the selected row sends handler message 1, and
 * startExam copies the row's group into AppState.instance.entries before opening p008. Margins use
 * the screen size that p000 stores statically, and the back key returns to p000.
 */
package selrilor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class p002 extends Activity implements OnItemClickListener{
	static boolean enabled=true;
	ListView listView;
	SimpleAdapter adapter;
	/**
	 * Stays -1 until a row is tapped; startExam needs it to hold a real row index.
	 */
	int selectedIndex;
	Button exitButton;
	List items=new ArrayList();
	Handler handler=new ExamSetHandler(this);

	/**
	 * Synchronized with onItemClick on this activity, so selectedIndex cannot change while the
	 * group is being copied.
	 */
	synchronized void startExam()
	{
		// Works on a clone, so changes made from p008 do not alter AppState.instance.groups. Needs
		// selectedIndex to be a valid row.
		AppState.instance.entries=(ArrayList)((ArrayList)AppState.instance.groups.get(selectedIndex)).clone();
	
		Intent intent=new Intent();
		intent.setClass(this,p008.class);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
}
		
	
	public void refreshItems()
	{
		// Rebuilt from scratch so repeated calls don't duplicate rows; these rows hold only
		// "name", with no "file".
		items.clear();
		for(int i=0;i<AppState.instance.titles.size();i++)
		{
			Map oneItem=new HashMap();
			oneItem.put("name",AppState.instance.titles.get(i));
			items.add(oneItem);
		}
		handler.sendMessage(handler.obtainMessage(0));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.p002);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		 listView=(ListView)findViewById(R.id.listView1);

			Rect r1=new Rect();
			// Same 640x480 scaling as p000: at 800 pixels wide, left is 164*800/640 = 205.
			r1.left=164*p000.screenWidth/640;
			r1.right=64*p000.screenWidth/640;
			r1.top=96*p000.screenHeight/480;
			r1.bottom=64*(p000.screenHeight)/480;
			MarginLayoutParams layoutParams = (MarginLayoutParams) listView.getLayoutParams();
			 layoutParams.setMargins(r1.left, r1.top, r1.right, r1.bottom);
			adapter=new HighlightListAdapter(this,this,items,R.layout.list1,
				new String[]{"name"},new int[]{R.id.listitem_name});
			listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);//显示和处理搜索到的课本
		selectedIndex=-1;//如果进入该页面前没有选中任何试卷
		refreshItems();

		exitButton=(Button)findViewById(R.id.imageButton_exit);
		
		r1.left=576*p000.screenWidth/640;
		r1.right=-2*p000.screenWidth/640;
		r1.top=-4*p000.screenHeight/480;
		r1.bottom=420*(p000.screenHeight)/480;
		 layoutParams = (MarginLayoutParams) exitButton.getLayoutParams();
		 layoutParams.setMargins(r1.left, r1.top, r1.right, r1.bottom);
		
		exitButton.setOnTouchListener(new ReturnToMenuTouchListener(this));
	}
	
	
	@Override
	protected void onDestroy() {
		((ImageView)findViewById(R.id.imageView1)).setBackgroundDrawable(null);
		// Sets p000's static ready flag so that its second-tap opening works again.
		p000.ready=true;
		Log.d("mb", "p002退出");
		super.onDestroy();
	}
	@Override	protected void onResume() 
	{
	handler.sendMessage(handler.obtainMessage(0));
	super.onResume();
	}

	@Override
	public synchronized void onItemClick(AdapterView<?> mAdapter, View view, int position,long rowid)
	{
		// The queue is emptied on every tap, so a second tap on the selected row leaves it empty
		// before message 1.
		AppState.instance.playQueue.clear();
		if(selectedIndex==position)
			{
			handler.sendMessage(handler.obtainMessage(1));
			
			}
		else{
			selectedIndex=position;
			handler.sendMessage(handler.obtainMessage(0));
			try {
				// A clone of the row's index list becomes the queue, so adding or removing queue
				// entries leaves indexLists unchanged.
				AppState.instance.playQueue=(ArrayList)((ArrayList)AppState.instance.indexLists.get(selectedIndex)).clone();
				AppState.instance.playNext();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{

	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	
       // After finishing, p000 is started with CLEAR_TOP, which closes any activities above an
       // existing p000 in the task.
       this.finish();
			
			Intent intent=new Intent();
			intent.setClass(this,p000.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);

	    }
	    return super.onKeyDown(keyCode, event);

	}
	
}
