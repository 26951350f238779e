/*
 * Holds an array of items for a WheelView and turns each into display text with toString.
 */
package com.example.wheel.widget.adapters;

import android.content.Context;

/**
 * 数组滚轮适配器：滚轮的条目取自一个数组
 * 
 * @param <T>
 *            条目类型
 */
public class ArrayWheelAdapter<T> {

	private Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	// 条目数量
	public int getItemsCount() {
		// A null array counts as empty rather than throwing.
		return items == null ? 0 : items.length;
	}

	// 条目文字
	public CharSequence getItemText(int index) {
		// An out-of-range index or a null element gives an empty string instead of an exception.
		if (index >= 0 && index < getItemsCount() && items[index] != null) {
			return items[index].toString();
		}
		return "";
	}
}
