/*
 * Feeds a list of StyleModle items to an AdapterView, one adapter_style row per item showing only
 * the name. Recycled rows keep their TextView in a ViewHolder stored in the view's tag, so
 * findViewById runs only on first inflation.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ypzp.R;
import com.example.ypzp.modle.StyleModle;

import java.util.List;

public class StyleAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Raw list: getView casts each element to StyleModle, so an element of another type throws
	 * ClassCastException when its row is drawn.
	 */
	private List list;

	public StyleAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_style, null);
			holder.nametx = (TextView) convertView.findViewById(R.id.name);
			// Tagging the row lets the else branch recover the holder when the same view comes
			// back as convertView.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StyleModle data = (StyleModle) list.get(position);
		holder.nametx.setText(data.getName());

		return convertView;
	}

	class ViewHolder {
		TextView nametx;
	}

}
