package app.branding;

import app.resources.ResourceResolver;

import j.o.n;

/**
 * Maps an int resource id to that boolean resource through the given resolver.
 */
public final class ResourceBoolFunc implements n {
    public final ResourceResolver resources;

    public ResourceBoolFunc(ResourceResolver resources) {
        this.resources = resources;
    }

    @Override
    public Object a(Object value) {
        return this.resources.getBoolean(((Integer)value).intValue());
    }
}
