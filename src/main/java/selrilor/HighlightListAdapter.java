/*
 * List adapter that marks the row at the activity's selectedIndex: blue with white text while
 * p002.enabled is set, and a fixed background colour with black text otherwise. Other rows get
 * black text on a transparent background. Styling is applied to the row view before SimpleAdapter
 * binds the data into it.
 */
package selrilor;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;

public class HighlightListAdapter extends SimpleAdapter
{
	final p002 activity;

    public HighlightListAdapter(p002 activity, Context context, List data, int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);
		this.activity = activity;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.activity.getApplicationContext());
			convertView = inflater.inflate(R.layout.list1, null);
		}

		TextView text = (TextView)convertView.findViewById(R.id.listitem_name);

		// Text size scales from 28px on a 640-wide screen; a 1080-wide screen gives 28*1080/640 =
		// 47px.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * p000.screenWidth / 640);

		if (this.activity.selectedIndex == position)
			if (p002.enabled)
			{
				text.setBackgroundColor(Color.BLUE);
				text.setTextColor(Color.WHITE);
			}
			else {
				text.setBackgroundColor(-4144960);
				text.setTextColor(Color.BLACK);
			}
		else
		{
			// The reset is needed because a recycled row may still carry the highlight from
			// another position.
			text.setTextColor(Color.BLACK);
			text.setBackgroundColor(Color.TRANSPARENT);
		}

		// Passing the styled convertView lets SimpleAdapter reuse it instead of inflating a fresh,
		// unstyled row.
		return super.getView(position, convertView, parent);
	}
}
