/*
 * Application subclass that stores itself statically in onCreate, so code without a Context can
 * reach it.
 */
package com.dalrenex.skipit;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the singletons (AppPrefs, ToastHelper, SoundManager) that are
 * built without one.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, instance is null, so getContext throws NullPointerException if called
        // earlier.
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
