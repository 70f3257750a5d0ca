/*
 * Replacement for the photo picker library's (me.crosswall.photo.pick) settings: only the pick mode
 * the app uses.
 */
package me.crosswall.photo.pick;

public class PickConfig {

    /** One tap picks one photo. */
    public static final int MODE_SINGLE_PICK = 1;
}
