package com.dortevik.app.accounts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import com.android.internal.view.menu.MenuItemImpl;

import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Presses an entry of the row menu (a PopupMenu) last shown, by its title, as a user does (test support, not a test).
 * It stands in until AppDriver presses popup entries itself.
 */
public final class RowMenus {

    private RowMenus() {
    }

    public static List<String> entries() {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }

    public static void press(String title) {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                ((MenuItemImpl) menu.getItem(i)).invoke();
                ShadowPopupMenu.getLatestPopupMenu().dismiss();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalStateException("No entry " + title + " in the menu: " + entries());
    }
}
