package app.branding;

import app.shortcut.ShortcutSpec;

import j.o.n;

/**
 * Maps a ShortcutSpec to its enabled flag. The manager argument is ignored.
 */
public class EnabledFunc implements n {
    public EnabledFunc(StartScreenManager manager) {}

    @Override
    public Object a(Object value) {
        return ((ShortcutSpec)value).enabled;
    }
}
