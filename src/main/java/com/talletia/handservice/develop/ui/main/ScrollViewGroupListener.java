package com.talletia.handservice.develop.ui.main;

/**
 * Told by a ScrollViewGroup where its screens are.
 */
public interface ScrollViewGroupListener {
	/** The group has settled on this screen. */
	void onWhichScreen(int whichScreen);

	/** The group has scrolled to scrollX; one screen is screenWidth wide. */
	void onScrolling(int scrollX, int screenWidth);
}
