/*
 * Binds a list of Listviewitem_post entries to rows built from the given layout, showing title,
 * author, comment count and date. A row is inflated only when no recycled view is supplied. For
 * that reason every field is set on each call, so no value from an earlier post is left in a
 * reused row. getItem returns the post's name rather than the item, and item ids are simply
 * positions.
 */
package syrarel.hackergame;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListviewAdapter_Post extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Listviewitem_post> data;
	private int layout;

	public ListviewAdapter_Post(Context context, int layout, ArrayList<Listviewitem_post> data) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is kept by reference, so the adapter reflects later changes to it.
		this.data = data;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}

		Listviewitem_post listviewitem = data.get(position);

		TextView tv_title = (TextView) convertView.findViewById(R.id.title_view);
		tv_title.setText(listviewitem.getTitle());

		TextView tv_username = (TextView) convertView.findViewById(R.id.username_view);
		tv_username.setText(listviewitem.getName());

		// A positive count is shown in brackets, so 3 reads "[3]". Zero or less clears the text,
		// which a reused row needs.
		if (listviewitem.getComments() > 0) {
			TextView tv_comment = (TextView) convertView.findViewById(R.id.comments);
			tv_comment.setText("[" + listviewitem.getComments() + "]");
		} else {
			TextView tv_comment = (TextView) convertView.findViewById(R.id.comments);
			tv_comment.setText("");
		}

		TextView tv_date = (TextView) convertView.findViewById(R.id.date_view);
		// The date "방금" is drawn red and any other date grey. Both branches set a colour so that
		// reused rows are reset.
		if (listviewitem.getDate().equals("방금")) {
			tv_date.setTextColor(Color.parseColor("#D20000"));
		} else {
			tv_date.setTextColor(Color.parseColor("#707070"));
		}
		tv_date.setText(listviewitem.getDate());

		return convertView;
	}
}
