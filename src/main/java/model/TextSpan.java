/*
 * Mutable holder filled per line piece; the constructor only stores its arguments, and recycle
 * starts false, so only code that took the paint from a PaintPool sets it.
 */
package model;

import android.text.TextPaint;

/**
 * One piece of a laid out line: the text from start to end, drawn with paint at xOffset. recycle
 * marks a paint taken from a PaintPool that goes back to it.
 */
public class TextSpan {
    public String content;
    public int start;
    public int end;
    public float xOffset;
    public TextPaint paint;
    public boolean recycle = false;

    public TextSpan(String content, int start, int end, float xOffset, TextPaint paint) {
        this.content = content;
        this.start = start;
        this.end = end;
        this.xOffset = xOffset;
        this.paint = paint;
    }
}
