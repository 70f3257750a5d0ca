package helpers;

public class NativeAdTitleFormat {

    /**
     * The ad's name as its single title line shows it: trimmed, with line breaks and runs of
     * spaces folded into one space. A missing name gives an empty title.
     */
    public static String formatTitleText(String name) {
        if (name == null) {
            return "";
        }
        return name.trim().replaceAll("\\s+", " ");
    }
}
