/*
 * Turns shortcut items into dynamic launcher shortcuts. Each shortcut holds an ACTION_VIEW intent
 * to the splash screen, carrying the target class name under an extra that says how that target is
 * opened. sync and updateShortcuts both just call publishShortcuts, which replaces the whole
 * dynamic set on every call.
 */
package app.idling;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.dortevik.app.login.splashscreen.SplashScreen;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceResolver;
import app.shortcut.ShortcutItem;

/**
 * Publishes the launcher shortcuts (API 25 and later); each opens its screen through the splash
 * screen.
 */
public final class WidgetSyncHelper {

    private WidgetSyncHelper() {
    }

    public static void sync(Context context, List<ShortcutItem> items) {
        publishShortcuts(context, items);
    }

    public static void updateShortcuts(Context context, List<ShortcutItem> items) {
        publishShortcuts(context, items);
    }

    public static void publishShortcuts(Context context, List<ShortcutItem> items) {
        // ShortcutManager exists only from API 25 (N_MR1), so on older devices nothing is
        // published.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        final ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return;
        }
        final List<ShortcutInfo> shortcuts = new ArrayList<>();
        for (ShortcutItem item : items) {
            // Null and hidden items are skipped. Because the set is replaced wholesale, a shortcut
            // whose item was published before drops out.
            if (item == null || !item.visible) {
                continue;
            }
            // The primary entry (contact) opens its dialog before login; the others open their
            // fragment (active) or activity after login.
            final String extra = item.primary ? "com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN"
                    : item.active ? "com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"
                    : "com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN";
            final Intent intent = new Intent(context, SplashScreen.class)
                    .setAction(Intent.ACTION_VIEW)
                    .putExtra(extra, item.className);
            // The label doubles as the shortcut id and as its short label.
            final ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, item.label)
                    .setShortLabel(item.label)
                    .setRank(item.rank)
                    .setIntent(intent);
            // The item's icon resource holds a drawable name as a string, which is resolved to a
            // drawable id by name. A result of zero leaves the shortcut without an icon rather
            // than failing the build.
            final int icon = ResourceResolver.instance.getResourceId("drawable", context.getString(item.iconRes));
            if (icon != 0) {
                builder.setIcon(Icon.createWithResource(context, icon));
            }
            shortcuts.add(builder.build());
        }
        manager.setDynamicShortcuts(shortcuts);
    }
}
