/*
 * Application entry that keeps a static reference to itself, initialises the Toaster library and
 * counts started minus stopped activities. When every started activity has stopped, the count
 * reaches zero and the foreground flag is cleared.
 */
package com.example.myapplication;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.hjq.toast.Toaster;

public class MyApplication extends Application {
    private int activityAount = 0;
    //是否处于前台
    private boolean isForeground = false;
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Toaster.init(this);
        // The callbacks field is set when the object is constructed, before onCreate runs, so it
        // is ready to register here.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ++activityAount;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            --activityAount;
            if (activityAount == 0) {
                isForeground = false;
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
    /**
     * Null until onCreate runs.
     */
    private static MyApplication mInstance;

    public static MyApplication getInstance() {
        return mInstance;
    }
}
