package app.branding;

import app.shortcut.ShortcutSpec;

import j.o.n;

/**
 * Maps a ShortcutSpec to its name. The manager argument is ignored.
 */
public class NameFunc implements n {
    public NameFunc(StartScreenManager manager) {}

    @Override
    public Object a(Object value) {
        return ((ShortcutSpec)value).name;
    }
}
