/*
 * Wraps the platform NumberPicker as a wheel whose values are item indexes 0..n-1 and whose shown
 * strings come from an ArrayWheelAdapter. setViewAdapter replaces the strings and the range, and
 * getCurrentItem and setCurrentItem map straight to the picker's value. Each added
 * OnWheelChangedListener is called from the picker's own value-change callback, so only user moves
 * reach the listeners.
 */
package com.example.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.example.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 滚轮：用系统的 NumberPicker 显示适配器的条目，条目下标即 NumberPicker 的值
 */
public class WheelView extends NumberPicker {

	/**
	 * Called in the order added; adding the same listener twice makes it fire twice.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private int visibleItems = 5;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWrapSelectorWheel(false);
		// 只用滚动选择，不弹出输入框
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// oldVal and newVal are item indexes, because the picker's range is 0..count-1.
				for (OnWheelChangedListener listener : changingListeners) {
					listener.onChanged(WheelView.this, oldVal, newVal);
				}
			}
		});
	}

	// 设置条目
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// A null or empty adapter still yields one blank entry, since the range 0..0 needs a
		// string; with 3 items, texts has length 3 and the range is 0..2.
		String[] texts = new String[Math.max(count, 1)];
		texts[0] = "";
		for (int i = 0; i < count; i++) {
			texts[i] = adapter.getItemText(i).toString();
		}
		// 先去掉原来的文字，否则条目变少时 NumberPicker 会越界
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(texts.length - 1);
		setDisplayedValues(texts);
		// 旧版系统的 setMaxValue 会重新打开循环滚动
		setWrapSelectorWheel(false);
	}

	// NumberPicker 固定显示三项，这里只记下数量
	public void setVisibleItems(int count) {
		visibleItems = count;
	}

	public int getCurrentItem() {
		return getValue();
	}

	// 只移动滚轮，不通知监听（同 NumberPicker.setValue）
	public void setCurrentItem(int index) {
		setValue(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}
}
