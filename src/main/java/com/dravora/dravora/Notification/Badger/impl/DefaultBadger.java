/*
 * Sends one broadcast that carries the count and the component's package and class names. The
 * action is the Oreo one on API 26 and up, and the default one below that.
 * ShortcutBadger.applyCount calls executeBadge with its launch component and turns the wrapped
 * exception into a false result.
 */
package com.dravora.dravora.Notification.Badger.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dravora.dravora.Notification.Badger.Badger;
import com.dravora.dravora.Notification.Badger.ShortcutBadgeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts the count for the launcher component; launchers that keep badges listen for it. From
 * Oreo on the app's own action is used.
 */
public class DefaultBadger implements Badger {
    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException {
        String action = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? IntentConstants.DEFAULT_OREO_INTENT_ACTION : IntentConstants.DEFAULT_INTENT_ACTION;
        Intent intent = new Intent(action);
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", componentName.getPackageName());
        intent.putExtra("badge_count_class_name", componentName.getClassName());
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // Any exception from sending is rethrown as ShortcutBadgeException with the cause
            // kept, so callers need to catch only that type.
            throw new ShortcutBadgeException("Badge count could not be sent", e);
        }
    }

    @Override
    public List<String> getSupportLaunchers() {
        // An empty list, so no launcher is named as supported.
        return new ArrayList<>();
    }
}
