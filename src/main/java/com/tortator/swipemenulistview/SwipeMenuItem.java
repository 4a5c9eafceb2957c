package com.tortator.swipemenulistview;

import android.content.Context;

/**
 * One button of a swipe menu: a background, an optional icon and title, and a width in pixels.
 */
public class SwipeMenuItem {

	int mBackground;
	int mIcon;
	String mTitle;
	int mTitleSize;
	int mTitleColor;
	int mWidth;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(int resId) {
		mBackground = resId;
	}

	public void setIcon(int resId) {
		mIcon = resId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public void setWidth(int width) {
		mWidth = width;
	}
}
