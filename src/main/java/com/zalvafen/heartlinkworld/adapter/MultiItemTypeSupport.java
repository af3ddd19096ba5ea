/*
 * Maps each item to a view type, and each view type to a layout id.
 */
package com.zalvafen.heartlinkworld.adapter;

public interface MultiItemTypeSupport<T> {
	public int getViewTypeCount();

	public int getItemViewType(int position, T t);

	public int getLayoutId(int itemViewType, T t);
}
