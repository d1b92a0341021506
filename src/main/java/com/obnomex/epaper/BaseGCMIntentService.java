/*
 * Push service hooks that supply the app name, icons and main activity class. Whether the app
 * counts as active is judged from a static registry of activities marked active or disabled. An
 * incoming push only invalidates the current app state and never asks for a content reload.
 */
package com.obnomex.epaper;

import android.app.Activity;
import android.content.Context;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppState;
import com.obnomex.pushlib.PushService;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Service that handles incoming push messages.
 */
public abstract class BaseGCMIntentService extends PushService {

    /**
     * Weak keys let discarded activities drop out without unregistering; each value marks whether
     * that activity counts as active.
     */
    private static WeakHashMap<Activity, Boolean> registeredActivities = new WeakHashMap<>();

    public static void disableActivity(Activity activity) {
        registeredActivities.put(activity, false);
    }

    public static void registerActivity(Activity activity) {
        registeredActivities.put(activity, true);
    }

    public static void unregisterActivity(Activity activity) {
        registeredActivities.remove(activity);
    }

    @Override
    public String getApplicationName(Context context) {
        return context.getString(R.string.app_name);
    }

    @Override
    public boolean isApplicationActive() {
        // Active only when at least one registered activity is marked true; an empty map or
        // disabled activities alone give false.
        if (registeredActivities.size() > 0) {
            return registeredActivities.containsValue(true);
        }
        return false;
    }

    @Override
    public boolean shouldReloadContent(boolean pushReceivedForBackgroundChannel) {
        return false;
    }

    @Override
    public void notifyApplicationAboutPush(String payloadJsonAsString, Map<String, String> data){
        // Invalidating the state, when both App and state exist, is the only effect of a push;
        // payload and data are not read.
        if (App.get() != null) {
            AppState state = App.get().getState();
            if (state !=null){
                state.invalidate();
            }
        }
    }

    @Override
    public int getApplicationIcon() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    public int getPushNotificationIcon() {
        return R.drawable.ic_stat_name;
    }
}
