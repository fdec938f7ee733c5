/*
 * Declares a single-method callback that receives one int result.
 */
package com.melrovia.apps.QMoves;

public interface IntCallback
{
    public void onResult(int result);
}
