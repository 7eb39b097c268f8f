package com.telnevex.android.billreminder.trail.popup;

/**
 * One entry of a QuickAction popup: the id handed back to the click listener and the title shown.
 */
public class ActionItem {
	private final int actionId;
	private final String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
