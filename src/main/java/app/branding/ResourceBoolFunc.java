/*
 * Rx function that treats its input as an Integer resource id and returns the boolean the wrapped
 * ResourceResolver gives for it, so it can serve as a filter over resource ids.
 */
package app.branding;

import app.resources.ResourceResolver;

import rx.functions.Func1;

public final class ResourceBoolFunc implements Func1 {
    public final ResourceResolver resources;

    public ResourceBoolFunc(ResourceResolver resources) {
        this.resources = resources;
    }

    @Override
    public Object call(Object value) {
        return this.resources.getBoolean(((Integer)value).intValue());
    }
}
