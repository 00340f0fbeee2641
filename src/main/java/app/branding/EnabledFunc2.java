/*
 * Rx function that returns a ShortcutSpec's enabled flag; the constructor's manager argument is
 * not stored.
 */
package app.branding;

import app.shortcut.ShortcutSpec;

import rx.functions.Func1;

public class EnabledFunc2 implements Func1 {
    public EnabledFunc2(StartScreenManager manager) {}

    @Override
    public Object call(Object value) {
        return ((ShortcutSpec)value).enabled;
    }
}
