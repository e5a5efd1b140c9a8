/*
 * Hands out one control by its type name, or every control as an array.
 */
package javax.microedition.media;

public interface Controllable {
	Control getControl(String controlType);

	Control[] getControls();
}
