/*
 * Enumerates the idle, pulling, refreshing and no-more-data refresh states.
 */
package com.stock.ui.view;

public interface RefreshStates {
	public enum RefreshState {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated LOADING, NO_MORE_DATA
	}
}
