package app.branding;

import app.shortcut.ShortcutSpec;

import j.o.n;

/**
 * Maps a ShortcutSpec to enabled, the same as EnabledFunc. Manager unused.
 */
public class EnabledFunc2 implements n {
    public EnabledFunc2(StartScreenManager manager) {}

    @Override
    public Object a(Object value) {
        return ((ShortcutSpec)value).enabled;
    }
}
