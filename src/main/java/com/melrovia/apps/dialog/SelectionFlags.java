package com.melrovia.apps.dialog;

/**
 * Three selection flags; empty when none of them is set.
 */
public class SelectionFlags {
    public boolean primary;
    public boolean secondary;
    public boolean tertiary;

    /**
     * All three flags start false, so a new instance is empty.
     */
    public SelectionFlags() {
        primary = false;
        secondary = false;
        tertiary = false;
    }

    public boolean isEmpty() {
        return (!primary && !secondary && !tertiary);
    }
}
