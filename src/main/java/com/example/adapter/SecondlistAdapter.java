/*
 * Shows SecondlistModle entries in two alternating row layouts: even positions use
 * adapter_secondlist and odd positions use adapter_secondlist2. Each row shows the name followed
 * by the login count in parentheses, plus a time. getItemViewType chooses the layout by position
 * parity, and getViewTypeCount declares the two types so that recycling stays per type. getView
 * switches on that type, builds the row with that type's own holder class and fills the same two
 * fields in either branch.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ypzp.R;
import com.example.ypzp.modle.SecondlistModle;

import java.util.List;

public class SecondlistAdapter extends BaseAdapter {
	private Context context;
	private List list;

	public SecondlistAdapter(Context context, List list) {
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
	public int getItemViewType(int position) {
		// The type comes from parity: position 4 gives 0 and position 7 gives 1.
		return position % 2;
	}

	@Override
	public int getViewTypeCount() {
		return 2;// 保证getitemViewType的返回值
					// 因为我们返回的值是0或1，那么viewType至少为两个，必须保证大于返回的数值
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 由于有2种不同的条目布局，因此，要有2个Holder进行记录
		View tempConvertView; 

		// The model is read once, before the switch, and both branches use it.
		SecondlistModle data = (SecondlistModle) list.get(position);
		switch (getItemViewType(position)) {
		case 0:
          FirstHolder firstHolder = null;
			// 通过switch来分别进行绑定不同的布局
			tempConvertView = convertView;
			// 如果是第一种条目
			
			// holder 刚置为 null，此处总会新建布局
			if (firstHolder == null) {
				firstHolder = new FirstHolder();
				// 那么需要新建一种ViewHolder

				tempConvertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_secondlist, null);
				firstHolder.name = (TextView) tempConvertView
						.findViewById(R.id.name);
				firstHolder.time = (TextView) tempConvertView
						.findViewById(R.id.time);

				// 绑定一个新的item布局

				tempConvertView.setTag(firstHolder);
				// 绑定标记对象
			} else {

				firstHolder = (FirstHolder) tempConvertView.getTag();
			}

			// Name and login count are joined with two spaces and parentheses, so name 'A' with
			// count 3 shows 'A  (3)'.
			firstHolder.name.setText(data.getName() + "  ("
					+ data.getLoginnum() + ")");
			firstHolder.time.setText(data.getTime());

			convertView = tempConvertView;

			break;

		case 1:
			
			
			View secondConvertView = convertView;
			// As in the first branch, the holder starts out null, so each bind inflates
			// adapter_secondlist2 instead of reusing convertView.
			SecondHolder secondHolder = null;
			
			// 如果是第二种布局
			if (secondHolder == null) {
				secondHolder = new SecondHolder();
				
				
				// 同理，新建一个ViewHolder
				secondConvertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_secondlist2, null);
				secondHolder.name=(TextView) secondConvertView.findViewById(R.id.name);
				secondHolder.time=(TextView) secondConvertView.findViewById(R.id.time);
				
				secondConvertView.setTag(secondHolder);

			} else {
				secondHolder = (SecondHolder) secondConvertView.getTag();
			}
            
			// This branch fills the same fields in the same format as the even rows; only the
			// layout is different.
			secondHolder.name.setText(data.getName() + "  ("
					+ data.getLoginnum() + ")");
			secondHolder.time.setText(data.getTime());

			
			
			
			convertView=secondConvertView;
			

			break;

		}

		// The switch covers both values parity can return, so the returned view is always the row
		// built above.
		return convertView;
	}

	/**
	 * 不同的条目各自对应一种布局，那么我们需要两个不同的ViewHolder对象进行保存当前条目布局的内容
	 */

	class FirstHolder {
		
		private TextView name;
		private TextView time;

	}

	class SecondHolder {
		
		private TextView name;
		private TextView time;

	}
}
