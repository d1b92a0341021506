package com.obnomex.pushlib;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in: the push transport and its subscription server are not rebuilt; the default
 * subscribe status is only kept per channel.
 */
public class DirectPushManager {

    private static final Map<String, Boolean> mDefaultSubscribeStatus = new HashMap<>();

    public static synchronized void setDefaultSubscribeStatus(String channel, boolean subscribed) {
        mDefaultSubscribeStatus.put(channel, subscribed);
    }
}
