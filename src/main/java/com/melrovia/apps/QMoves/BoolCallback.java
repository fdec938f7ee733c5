/*
 * Declares a single-method callback that receives one boolean result.
 */
package com.melrovia.apps.QMoves;

public interface BoolCallback
{
    public void onResult(boolean result);
}
