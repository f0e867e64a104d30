/*
 * Eagerly created process-wide holder for the host Application. getApplication returns null until
 * setApplication runs, and BaseActivity's permission checks read it.
 */
package com.peltelor.presentation;

import android.app.Application;

/**
 * 存取持有presentation应用的外面的Application
 */
public class PresentationApp {

    private Application application;

    private static volatile PresentationApp instance = new PresentationApp();

    public static PresentationApp getInstance() {
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
