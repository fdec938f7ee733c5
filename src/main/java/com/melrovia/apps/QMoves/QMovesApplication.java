/*
 * Application class whose only added behaviour is multidex support.
 */
package com.melrovia.apps.QMoves;

import androidx.multidex.MultiDexApplication;

public class QMovesApplication extends MultiDexApplication {
}
