/*
 * Rx function that returns a ShortcutSpec's enabled flag; the constructor's manager argument is
 * not stored.
 */
package app.branding;

import app.shortcut.ShortcutSpec;

import rx.functions.Func1;

public class EnabledFunc implements Func1 {
    public EnabledFunc(StartScreenManager manager) {}

    @Override
    public Object call(Object value) {
        return ((ShortcutSpec)value).enabled;
    }
}
