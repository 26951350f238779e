package com.example.wheel.widget;

/**
 * 滚轮选中项改变的监听
 */
public interface OnWheelChangedListener {
	/**
	 * 滚轮转到另一项时调用
	 * 
	 * @param wheel
	 *            转动的滚轮
	 * @param oldValue
	 *            原来选中项的下标
	 * @param newValue
	 *            新选中项的下标
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
