/*
 * Deprecated static helpers that fold load-trigger flags into one boolean.
 */
package com.zentetix.v2.utils;

@Deprecated public final class BooleanStatus {
	
	/**
	 * Amounts to firstLoad || retryBtnClicked || refreshBtnClicked, e.g. (false, false, true)
	 * returns true.
	 */
	public static boolean setGetOnLoadStatus(boolean firstLoad, boolean retryBtnClicked, boolean refreshBtnClicked) {
		if(!firstLoad) {
			if(retryBtnClicked) {
				firstLoad = retryBtnClicked;
			} else if(refreshBtnClicked) {
				firstLoad = refreshBtnClicked;
			} else {
				firstLoad = false;
			}
		}
		return firstLoad;
	}

	/**
	 * Checks the flags in a fixed order and stops at the first matching branch, so an earlier flag
	 * that is true keeps any later flag from being considered.
	 */
	public static boolean setGetOnLoadStatus(boolean firstLoad, boolean ptrTriggered, boolean retryBtnClicked, boolean refreshBtnClicked) {
		boolean state = false;
		if(firstLoad) {
			state = firstLoad;
		} else if(ptrTriggered) {
			if(!ptrTriggered) {
				state = true;
			}
		} else if(retryBtnClicked) {
			state = retryBtnClicked;
		} else if(refreshBtnClicked) {
			state = refreshBtnClicked;
		}
		return state;
	}

	@Deprecated
	public static boolean setGetOnLoadStatus(boolean firstLoad, boolean ptrTriggered, boolean retryBtnClicked, boolean refreshBtnClicked, boolean loadMore) {
		boolean	state	= false;
		if(firstLoad) {
			state = firstLoad;
		} else if(ptrTriggered) {
			if(!ptrTriggered) {
				state = true;
			}
		} else if(retryBtnClicked) {
			state = retryBtnClicked;
		} else if(refreshBtnClicked) {
			state = refreshBtnClicked;
		} else if(loadMore) {
			if(!loadMore) {
				state = true;
			}
		}
		return state;
	}

}
