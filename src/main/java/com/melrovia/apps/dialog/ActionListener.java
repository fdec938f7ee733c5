package com.melrovia.apps.dialog;

/**
 * A callback-type interface with a single action.
 */
public interface ActionListener {
	/**
	 * Takes no arguments and returns nothing, so any needed state must live in the implementer.
	 */
	public void onAction();
}
