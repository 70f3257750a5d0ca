/*
 * Builds one shared table of settings: the private constructor fills it once and getInstance hands
 * the same object to every caller, creating it on the first call.
 */
package helpers;

import java.util.HashMap;

/**
 * The app's settings. Colours are hex without '#', flags are YES or NO. A key that is not held
 * gives null.
 */
public class Constants {

    private static Constants instance;

    private final HashMap<String, String> values = new HashMap<>();

    private Constants() {
        // Each of the three screen prefixes gets the same eight keys, so "nativeEditorCtaBgdColor"
        // gives "1565C0" and "nativeEditor" alone gives "YES".
        for (String prefix : new String[]{"nativeHome", "nativeEditor", "nativeGallery"}) {
            values.put(prefix, "YES");
            values.put(prefix + "BgdColor", "FFFFFF");
            values.put(prefix + "TitleColor", "212121");
            values.put(prefix + "CtaTextColor", "FFFFFF");
            values.put(prefix + "CtaBgdColor", "1565C0");
            values.put(prefix + "CtaStroke", "NO");
            values.put(prefix + "CtaStrokeColor", "0D47A1");
            values.put(prefix + "CtaRadius", "YES");
        }
        // Set outside the loop, so this flag has no per-screen variants.
        values.put("showLoadingAfterCMSRestart", "NO");
    }

    public static Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    public String getValue(String key) {
        return values.get(key);
    }
}
