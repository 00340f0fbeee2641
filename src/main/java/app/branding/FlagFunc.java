/*
 * Rx function that maps a ShortcutSpec to its description text; the manager argument is not
 * stored.
 */
package app.branding;

import app.shortcut.ShortcutSpec;

import rx.functions.Func1;

public class FlagFunc implements Func1 {
    public FlagFunc(StartScreenManager manager) {}

    @Override
    public Object call(Object value) {
        return ((ShortcutSpec)value).description;
    }
}
