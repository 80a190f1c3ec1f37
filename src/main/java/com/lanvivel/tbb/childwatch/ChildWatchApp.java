/*
 * Application subclass that adds nothing to Android's default application.
 */
package com.lanvivel.tbb.childwatch;

import android.app.Application;

public class ChildWatchApp extends Application {
}
