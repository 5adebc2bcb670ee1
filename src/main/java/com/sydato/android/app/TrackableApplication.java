package com.sydato.android.app;

import android.app.Application;

/**
 * The application base that the app's own Application extends.
 */
public class TrackableApplication extends Application {
}
