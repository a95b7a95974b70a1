package com.dravora.dravora.Notification.Badger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dravora.dravora.Notification.Badger.impl.DefaultBadger;

/**
 * Sets the launcher badge of the app's launcher activity. A failure is reported by the result,
 * never thrown, so the receivers that call it go on.
 */
public class ShortcutBadger {
    public boolean applyCount(Context context, int badgeCount) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return false;
        }
        ComponentName component = launch.getComponent();
        try {
            new DefaultBadger().executeBadge(context, component, badgeCount);
            return true;
        } catch (ShortcutBadgeException e) {
            return false;
        }
    }
}
