package com.melrovia.apps.dialog;

/**
 * A callback interface with a single action.
 */
public interface ActionCallback {
    /**
     * Takes no arguments and returns nothing, so any needed state must live in the implementer.
     */
    void onAction();
}
