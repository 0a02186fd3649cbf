package com.mivorio.dev898163.app1027278;

import android.app.Application;
import android.content.Context;

public class MivorioApplication extends Application {

    private static Context appContext;

    /**
     * The application-wide context, for code that has no context of its own.
     */
    public static Context getAppContext() {
        // Null until Application.onCreate has run.
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
