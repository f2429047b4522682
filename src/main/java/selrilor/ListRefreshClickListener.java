package selrilor;

import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

class ListRefreshClickListener
implements View.OnClickListener
{
	final ExamActivity activity;

	ListRefreshClickListener(ExamActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v) {
		SelriLorApp.instance.queue = new ArrayList(((PageEntry)SelriLorApp.instance.entries.get(this.activity.boxIndex)).mediaList);
		try
		{
			SelriLorApp.instance.playQueue();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
