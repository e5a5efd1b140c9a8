/*
 * Empty type that Player takes and returns in its time-base methods.
 */
package javax.microedition.media;

public interface TimeBase {
}
