package com.tortator.swipemenulistview;

/**
 * Interface definition for a callback to be invoked to create the menu to be
 * shown while swipe.
 */
public interface SwipeMenuCreator {

	/**
	 * Called with the menu to fill with items before it is shown for a swipe.
	 */
	public void create(SwipeMenu menu);

}
