/*
 * Empty interface; AppState.environment holds a value of this type.
 */
package app.data;

public interface Environment2 {
}
