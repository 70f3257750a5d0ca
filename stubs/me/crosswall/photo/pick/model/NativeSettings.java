/*
 * Replacement for the photo picker library's (me.crosswall.photo.pick) native ad settings: the
 * colours and flags the gallery's native ad block is drawn with.
 */
package me.crosswall.photo.pick.model;

import android.content.Context;

public class NativeSettings {

    private int nativeBgdColor;
    private int nativeTitleColor;
    private int nativeCtaTextColor;
    private int nativeCtaBgdColor;
    private boolean nativeCtaStroke;
    private int nativeCtaStrokeColor;
    private boolean nativeCtaRadius;

    public NativeSettings(Context context) {
    }

    public int getNativeBgdColor() {
        return nativeBgdColor;
    }

    public void setNativeBgdColor(int nativeBgdColor) {
        this.nativeBgdColor = nativeBgdColor;
    }

    public int getNativeTitleColor() {
        return nativeTitleColor;
    }

    public void setNativeTitleColor(int nativeTitleColor) {
        this.nativeTitleColor = nativeTitleColor;
    }

    public int getNativeCtaTextColor() {
        return nativeCtaTextColor;
    }

    public void setNativeCtaTextColor(int nativeCtaTextColor) {
        this.nativeCtaTextColor = nativeCtaTextColor;
    }

    public int getNativeCtaBgdColor() {
        return nativeCtaBgdColor;
    }

    public void setNativeCtaBgdColor(int nativeCtaBgdColor) {
        this.nativeCtaBgdColor = nativeCtaBgdColor;
    }

    public boolean isNativeCtaStroke() {
        return nativeCtaStroke;
    }

    public void setNativeCtaStroke(boolean nativeCtaStroke) {
        this.nativeCtaStroke = nativeCtaStroke;
    }

    public int getNativeCtaStrokeColor() {
        return nativeCtaStrokeColor;
    }

    public void setNativeCtaStrokeColor(int nativeCtaStrokeColor) {
        this.nativeCtaStrokeColor = nativeCtaStrokeColor;
    }

    public boolean isNativeCtaRadius() {
        return nativeCtaRadius;
    }

    public void setNativeCtaRadius(boolean nativeCtaRadius) {
        this.nativeCtaRadius = nativeCtaRadius;
    }
}
