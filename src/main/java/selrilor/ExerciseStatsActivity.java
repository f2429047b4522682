/*
 * A bare activity whose package-visible fields hold four adapters, a list view, a frame animation
 * with its view, and a still drawable, for other classes to set and read.
 */
package selrilor;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

/* 练习统计页: 只有 ViewUpdateHandler 用到的成员, 本程序没有它的界面 */
public class ExerciseStatsActivity extends Activity {
	BaseAdapter upperAdapter, middleAdapter, lowerAdapter, listAdapter;
	ListView listView;
	AnimationDrawable frameAnimation;
	View animationView;
	Drawable restingDrawable;
}
