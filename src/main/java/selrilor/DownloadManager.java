/*
 * Shows a download list and talks to a bound download service over a remote interface. onCreate
 * builds the list with its adapter and click listeners, scales margins from a 640x480 reference to
 * the screen size, and binds the service. DownloadServiceConnection then fills downloadService and
 * registers serviceCallback, which stays registered until onDestroy removes it before unbinding.
 * onResume asks a connected service to resend its status.
 */
package selrilor;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager extends Activity {
    DownloadListAdapter adapter;
    /**
     * Null until the service connects; each use in this class checks for null first.
     */
    com.draredor.serivce.IRemoteService downloadService;

    Button exitButton;
    ListView downloadList;

    List items = new ArrayList();

    Map iconCache = new HashMap();

    /**
     * Scratch rectangle reused for two views. Its values are copied into the layout params by
     * setMargins before being overwritten for the next view.
     */
    Rect margins = new Rect();

    private ServiceConnection serviceConnection = new DownloadServiceConnection(this);

    /**
     * The same object is passed when registering on connect and when unregistering in onDestroy.
     */
    final com.draredor.serivce.RemoteMessageCallback serviceCallback = new DownloadCallback(this);

    Handler handler = new DownloadHandler(this);

    private AdapterView.OnItemClickListener itemClickListener = new DownloadItemClickListener(this);

    private AdapterView.OnItemLongClickListener itemLongClickListener = new DownloadItemLongClickListener(this);

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_manager);

        downloadList = (ListView)findViewById(R.id.download_list);

        adapter = new DownloadListAdapter(this);

        downloadList.setAdapter(adapter);
        downloadList.setOnItemClickListener(itemClickListener);
        downloadList.setOnItemLongClickListener(itemLongClickListener);

        // Margins scale linearly from a 640x480 design, with integer division truncating. On a
        // 1280x720 screen, left is 68*1280/640 = 136 and top is 128*720/480 = 192.
        margins.left = 68 * p000.screenWidth / 640;
        margins.right = 112 * p000.screenWidth / 640;
        margins.top = 128 * p000.screenHeight / 480;
        margins.bottom = 96 * p000.screenHeight / 480;

        ((android.view.ViewGroup.MarginLayoutParams)this.downloadList.getLayoutParams()).setMargins(this.margins.left, this.margins.top, this.margins.right, this.margins.bottom);

        this.exitButton = ((Button)findViewById(R.id.imageButton_exit));

        // Places the exit button in the top-right corner; the small negative right and top margins
        // let it reach slightly past the edges.
        margins.left = 576 * p000.screenWidth / 640;
        margins.right = -2 * p000.screenWidth / 640;
        margins.top = -4 * p000.screenHeight / 480;
        margins.bottom = 420 * p000.screenHeight / 480;

        ((android.view.ViewGroup.MarginLayoutParams)this.exitButton.getLayoutParams()).setMargins(this.margins.left, this.margins.top, this.margins.right, this.margins.bottom);

        this.exitButton.setOnTouchListener(new ExitTouchListener(this));

        Intent intent = new Intent();
        intent.setClass(this, com.draredor.serivce.DownloadFileService.class);
        // The service is given a storage root: the first course folder's root path when any
        // folders exist, or else the external storage directory.
        intent.putExtra("sdpath", p000.folders.size() != 0 ? ((CourseFolder)p000.folders.get(0)).rootPath : Environment.getExternalStorageDirectory().getAbsolutePath());
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
        // DownloadServiceConnection.onServiceConnected.
        bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Picks an icon by the first subject keyword that the name contains, tested in a fixed order.
     * A name holding two keywords gets the earlier one's icon, and a name holding none gets
     * other_icon.
     */
    public Drawable getSubjectIcon(String name)
    {
        if (name.contains("英语")) {
            return getResources().getDrawable(R.drawable.english_icon);
        }
        if (name.contains("语文")) {
            return getResources().getDrawable(R.drawable.chinese_icon);
        }
        if (name.contains("数学")) {
            return getResources().getDrawable(R.drawable.math_icon);
        }
        if (name.contains("物理")) {
            return getResources().getDrawable(R.drawable.physics_icon);
        }
        if (name.contains("化学")) {
            return getResources().getDrawable(R.drawable.chemistry_icon);
        }
        if (name.contains("历史")) {
            return getResources().getDrawable(R.drawable.history_icon);
        }
        if (name.contains("地理")) {
            return getResources().getDrawable(R.drawable.geography_icon);
        }
        if (name.contains("生物")) {
            return getResources().getDrawable(R.drawable.biology_icon);
        }
        if (name.contains("政治")) {
            return getResources().getDrawable(R.drawable.political_icon);
        }

        return getResources().getDrawable(R.drawable.other_icon);
    }

    protected void onDestroy()
    {
        super.onDestroy();

        // Unregistering applies only once connected. A RemoteException here is printed, and
        // unbinding still runs.
        if (this.downloadService != null)
        {
            try {
                this.downloadService.unregisterCallback(this.serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        unbindService(this.serviceConnection);

        Log.d("DownloadManager", "onDestroy");
    }

    protected void onPause()
    {
        super.onPause();

        Log.d("DownloadManager", "onPause");
    }

    protected void onRestart()
    {
        super.onRestart();

        Log.d("DownloadManager", "onRestart");
    }

    protected void onResume()
    {
        super.onResume();

        this.iconCache.clear();

        try
        {
            // Asks the service to push its current state again to the registered callback, so
            // changes made while the activity was hidden are delivered.
            if (this.downloadService != null)
                this.downloadService.resendStatus();
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        Log.d("DownloadManager", "onResume");
    }

    protected void onStart()
    {
        super.onStart();

        Log.d("DownloadManager", "onStart");
    }

    protected void onStop()
    {
        super.onStop();

        Log.d("DownloadManager", "onStop");
    }
}
