package com.tortator.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a SwipeMenuCreator puts behind one row, in the order they are shown.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mMenuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mMenuItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mMenuItems;
	}
}
