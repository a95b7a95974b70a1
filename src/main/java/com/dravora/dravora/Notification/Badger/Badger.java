package com.dravora.dravora.Notification.Badger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface Badger {
    /**
     * Implementations report a failure to set the count by throwing ShortcutBadgeException rather
     * than returning a status.
     */
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

    /**
     * @return List<String> List of launcher class names whose Badger support this device.
     */
    List<String> getSupportLaunchers();
}
