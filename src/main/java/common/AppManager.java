/*
 * Holds one shared Stack of live activities, filled by lifecycle callbacks that init registers on
 * the Application. init has to run before activities are created, or they are never recorded; each
 * further call registers another set of callbacks, so every activity would then be added more than
 * once.
 */
package common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

/**
 * Keeps the stack of open activities: an activity is pushed when it is created and removed when
 * it is destroyed.
 */
public class AppManager {
    public static AppManager instance;
    public Stack<Activity> activityStack = new Stack<>();

    /**
     * Created lazily without locking; the lifecycle callbacks that use the stack run on the main
     * thread.
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityStack.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes by equality, so the stack keeps only activities not yet destroyed, in
                // creation order with the newest on top.
                activityStack.remove(activity);
            }
        });
    }
}
