package c2ma.android;

/**
 * Empty class with no members, separate from Android's own TextView widget.
 */
public class TextView {
}
