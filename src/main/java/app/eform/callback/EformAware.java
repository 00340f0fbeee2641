/*
 * Marker type with no members, implemented by the form dialog manager.
 */
package app.eform.callback;

public interface EformAware {}
