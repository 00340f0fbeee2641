/*
 * Rx function that maps a ShortcutSpec to its name field; the constructor's manager argument is
 * not stored.
 */
package app.branding;

import app.shortcut.ShortcutSpec;

import rx.functions.Func1;

public class NameFunc implements Func1 {
    public NameFunc(StartScreenManager manager) {}

    @Override
    public Object call(Object value) {
        return ((ShortcutSpec)value).name;
    }
}
