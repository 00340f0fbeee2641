package app.branding;

import app.shortcut.ShortcutSpec;

import j.o.n;

/**
 * Maps a ShortcutSpec to its description. The manager argument is ignored.
 */
public class FlagFunc implements n {
    public FlagFunc(StartScreenManager manager) {}

    @Override
    public Object a(Object value) {
        return ((ShortcutSpec)value).description;
    }
}
