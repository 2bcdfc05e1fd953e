/*
 * Splits one line of a Spannable into pieces, one per span plus plain-text pieces for the
 * uncovered runs, and lays them out left to right. setSpannable must come first, because
 * textBetween and parseSpans read text and textLength. Link pieces are added to links, which grows
 * until reset and is what the touch listener hit-tests. Style pieces take paints from the pool,
 * and plain pieces use the view's text paint.
 */
package app.textflow;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import com.pelvimex.android.view.article.flowtextview.FlowTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import model.LinkSpan;
import model.TextSpan;

public class SpanFlattener {

    public final List<LinkSpan> links = new ArrayList<>();
    public final PaintPool paintPool;
    public Spannable text;
    public int textLength = 0;
    /**
     * Keyed by each piece's start index and reused on every parseSpans call; two spans clipped to
     * the same start keep only the later one.
     */
    public final HashMap<Integer, Object> pieces = new HashMap<>();
    public final FlowTextView view;

    public SpanFlattener(FlowTextView view, PaintPool paintPool) {
        this.view = view;
        this.paintPool = paintPool;
    }

    /**
     * An empty array gives true, so a zero-length line skips the filling loop.
     */
    public static boolean allTrue(boolean[] booleans) {
        for (boolean b : booleans) {
            if (!b) return false;
        }
        return true;
    }

    /**
     * Clamps both ends to the text, e.g. textBetween(-3, 50) on a 20-character text returns
     * characters 0 to 20.
     */
    public final String textBetween(int from, int to) {
        from = from < 0 ? 0 : from;
        to = to > textLength ? textLength : to;
        return text.subSequence(from, to).toString();
    }

    public void addLink(LinkSpan url, float xOffset, float width, float lineHeight) {
        url.yOffset = xOffset - 20;
        url.width = width;
        url.height = lineHeight + 20;
        links.add(url);
    }

    public final LinkSpan createLinkPiece(URLSpan span, String substring, int spanStart, int spanEnd, float newLineXOffset) {
        final LinkSpan piece = new LinkSpan(substring, spanStart, spanEnd, newLineXOffset, view.getLinkPaint(), span.getURL());
        links.add(piece);
        return piece;
    }

    /**
     * Only style pieces set recycle here; their paint comes from the pool and gets the view's size
     * and colour before the span applies its own style on top.
     */
    public final TextSpan createStylePiece(StyleSpan span, String substring, int spanStart, int spanEnd, float newLineXOffset) {
        final TextPaint paint = paintPool.getPaintFromHeap();
        paint.setTypeface(Typeface.defaultFromStyle(span.getStyle()));
        paint.setTextSize(view.getTextsize());
        paint.setColor(view.getColor());
        span.updateDrawState(paint);
        span.updateMeasureState(paint);
        TextSpan textSpan = new TextSpan(substring, spanStart, spanEnd,newLineXOffset, paint);
        textSpan.recycle = true;
        return textSpan;
    }

    public final TextSpan createTextPiece(String substring, int spanStart, int spanEnd, float newLineXOffset) {
        return new TextSpan(substring, spanStart, spanEnd,newLineXOffset, view.getTextPaint());
    }

    /**
     * Any object that is neither a URLSpan nor a StyleSpan, null included, gives a plain piece.
     * The x offset of 0 is overwritten later by parseSpans.
     */
    public final Object createPiece(Object current, String substring, int spanStart, int spanEnd) {
        Object piece;
        if (current instanceof URLSpan)
            piece = createLinkPiece((URLSpan) current, substring, spanStart, spanEnd, 0);
        else if (current instanceof StyleSpan)
            piece = createStylePiece((StyleSpan) current, substring, spanStart, spanEnd, 0);
        else
            piece = createTextPiece(substring, spanStart, spanEnd, 0);
        return piece;
    }

    /**
     * parse the spans for a single line. output contains the text split by all the different spans. returns the lineWidth
     */
    public float parseSpans(List<TextSpan> output, Object[] spans, final int start, final int end, float newLineXOffset) {
        float xOffset = newLineXOffset;
        pieces.clear();
        // One flag per character of [start, end), marking which characters a span already covers.
        final boolean used[] = new boolean[end - start];
        final int max = used.length;

        for (Object span : spans) {
            final int spanStart = text.getSpanStart(span);
            final int spanEnd = text.getSpanEnd(span);
            final int xstart = spanStart >= start ? spanStart : start;
            final int xend = spanEnd <= end ? spanEnd : end;
            for (int i = xstart; i < xend; i++) {
                used[i - start] = true;
            }
            String string = textBetween(xstart, xend);
            Object piece = createPiece(span, string, xstart, xend);
            pieces.put(xstart, piece);
        }

        // Fill the characters not covered by any span with plain text pieces
        int i = 0;
        // Each uncovered run becomes a single piece, e.g. flags [T, F, F, T, F] give pieces for
        // offsets 1–3 and 4–5 of the line. The inner loop covers every gap in one pass, so the
        // outer check then ends the loop.
        while (!allTrue(used)) {
            while (i < max) {
                if (used[i]) {
                    i++;
                    continue;
                }
                int last = i;
                while (last < max && !used[last]) {
                    used[last] = true;
                    last++;
                }
                int nextStart = start + i;
                int nextEnd = start + last;
                String string = textBetween(nextStart, nextEnd);
                Object piece = createPiece(null, string, nextStart, nextEnd);
                pieces.put(nextStart, piece);
                i = last;
            }
        }

        Object[] idx = pieces.keySet().toArray();
        // Sorting the start keys places the pieces in text order; each piece starts where the
        // previous measured width ended.
        Arrays.sort(idx);
        for (Object j : idx) {
            TextSpan piece = (TextSpan) pieces.get(j);
            piece.xOffset = xOffset;
            xOffset += piece.paint.measureText(piece.content);
            output.add(piece);
        }

        // Returns the line's measured width, e.g. a start of 10 with pieces 30 and 20 wide sets
        // offsets 10 and 40 and returns 50.
        return xOffset - newLineXOffset;
    }

    public void setSpannable(Spannable spannable) {
        text = spannable;
        textLength = spannable.length();
    }

    public List<LinkSpan> getLinks() {
        return links;
    }

    public Spannable getSpannable() {
        return text;
    }

    /**
     * Only links are cleared; pieces is already cleared on each parse.
     */
    public void reset() {
        links.clear();
    }

}
