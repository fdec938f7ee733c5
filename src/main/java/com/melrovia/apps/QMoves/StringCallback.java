/*
 * Declares a single-method callback that receives one String result.
 */
package com.melrovia.apps.QMoves;

public interface StringCallback
{
    public void onResult(String result);
}
