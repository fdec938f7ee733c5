/*
 * Declares a single-method callback that takes no argument and returns nothing.
 */
package com.melrovia.apps.QMoves;

public interface Callback
{
    public void run();
}
