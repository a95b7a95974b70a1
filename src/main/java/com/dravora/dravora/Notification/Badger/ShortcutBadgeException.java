/*
 * Checked exception used by Badger.executeBadge to report badge update failures, optionally
 * wrapping the underlying cause.
 */
package com.dravora.dravora.Notification.Badger;

public class ShortcutBadgeException extends Exception {
    public ShortcutBadgeException(String message) {
        super(message);
    }

    public ShortcutBadgeException(String message, Exception cause) {
        super(message, cause);
    }
}
