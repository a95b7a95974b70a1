/*
 * Broadcast action strings for badge count updates: a generic action and one under the app's own
 * package.
 */
package com.dravora.dravora.Notification.Badger.impl;

public interface IntentConstants {
    String DEFAULT_INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    String DEFAULT_OREO_INTENT_ACTION = "com.dravora.dravora.BADGE_COUNT_UPDATE";
}
