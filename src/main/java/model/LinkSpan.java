/*
 * Extends TextSpan with the url to report and the extra numbers of the link's touch box, which
 * stay zero until assigned.
 */
package model;

import android.text.TextPaint;

/**
 * A piece of link text. yOffset, width and height complete its touch box once the line is laid out.
 */
public class LinkSpan extends TextSpan {
    public String url;
    public float yOffset;
    public float width;
    public float height;

    public LinkSpan(String content, int start, int end, float xOffset, TextPaint paint, String url) {
        super(content, start, end, xOffset, paint);
        this.url = url;
    }
}
