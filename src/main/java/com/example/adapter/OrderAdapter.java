/*
 * Binds OrderModle entries to rows of the adapter_order layout, one row per order. Each row shows
 * month, day, time, order number, version, model, quantity and total price. getView inflates a row
 * only when no recycled view is offered, and caches the eight TextViews in a ViewHolder kept as
 * the view's tag. On every call it then copies the model's fields into those views. The rows are
 * display only and have no listeners.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ypzp.R;
import com.example.ypzp.modle.OrderModle;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getView casts every element to OrderModle, so an element of another type throws
	 * ClassCastException.
	 */
	private List list;

	public OrderAdapter(Context context, List list) {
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
		// The position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_order, null);
			holder.monthtx = (TextView) convertView.findViewById(R.id.month);
			holder.daytx = (TextView) convertView.findViewById(R.id.day);
			holder.timetv = (TextView) convertView.findViewById(R.id.time);
			holder.dingdanbianhaotx = (TextView) convertView
					.findViewById(R.id.dingdanbianhao);
			holder.banbenbianhaotx = (TextView) convertView
					.findViewById(R.id.banbenbianhao);
			holder.chanpinxinghaotx = (TextView) convertView
					.findViewById(R.id.chanpinxinghao);
			holder.chanpinshuliang = (TextView) convertView
					.findViewById(R.id.chanpinshuliang);
			holder.dingdanjinetx = (TextView) convertView
					.findViewById(R.id.dingdanjine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderModle data = (OrderModle) list.get(position);
		// Every field is rewritten on each bind, so a recycled row never shows text from the order
		// it displayed before.
		holder.monthtx.setText(data.getMonthtime());
		holder.daytx.setText(data.getDaytime());
		holder.timetv.setText(data.getWtime());
		holder.dingdanbianhaotx.setText(data.getNumber());
		holder.banbenbianhaotx.setText(data.getVersion());
		holder.chanpinxinghaotx.setText(data.getMdoel());
		holder.chanpinshuliang.setText(data.getAmount());
		holder.dingdanjinetx.setText(data.getZprice());

		return convertView;
	}

	/**
	 * Keeps the eight looked-up views so that a reused row skips findViewById.
	 */
	class ViewHolder {
		TextView monthtx;
		TextView daytx;
		TextView timetv;
		TextView dingdanbianhaotx;
		TextView banbenbianhaotx;
		TextView chanpinxinghaotx;
		TextView chanpinshuliang;
		TextView dingdanjinetx;
	}

}
