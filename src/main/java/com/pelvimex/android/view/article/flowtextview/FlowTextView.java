/*
 * Lays text out around child views in two passes. onMeasure lays out at the measured width with
 * the boxes from the previous layout. onLayout collects each visible child's box with its margins.
 * When the boxes changed, it lays out again, redraws and posts a new layout so the height catches
 * up. layoutText fills lines with a baseline and SpanFlattener pieces, and onDraw only replays
 * them. Paints borrowed from PaintPool for the pieces go back before each relayout.
 */
package com.pelvimex.android.view.article.flowtextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.pelvimex.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.textflow.LineSpaceCalculator;
import app.textflow.LinkTouchListener;
import app.textflow.PaintPool;
import app.textflow.SpanFlattener;
import listener.OnLinkClickListener;
import model.LineBounds;
import model.LinkSpan;
import model.TextBox;
import model.TextSpan;

/**
 * A RelativeLayout that draws its text around its child views: each line takes the widest free
 * room beside the children it meets (LineSpaceCalculator), and below them the full width. Lines
 * break at spaces where they can. Bold/italic (StyleSpan) and link (URLSpan) parts are drawn with
 * their own paints; a tap on a link is reported to the OnLinkClickListener. Text size is in pixels.
 */
public class FlowTextView extends RelativeLayout {

    /**
     * Paint for plain pieces; its font spacing and metrics set the line height and baseline in
     * layoutText.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Same size and typeface as textPaint, with its own colour and underline; setTextColor leaves
     * it unchanged.
     */
    private final TextPaint linkPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Lends paints for styled pieces; layoutText returns those of pieces flagged recycle.
     */
    private final PaintPool paintPool = new PaintPool();
    /**
     * Reset and given the spannable at every layoutText.
     */
    private final SpanFlattener flattener = new SpanFlattener(this, paintPool);
    /**
     * Shares the flattener that layoutText fills, whose link pieces carry the tap areas set there.
     */
    private final LinkTouchListener linkTouchListener = new LinkTouchListener(flattener);
    /** The children's boxes (margins included) from the last layout, which the text flows around. */
    private final ArrayList<TextBox> boxes = new ArrayList<>();
    /**
     * Rebuilt by each layoutText and read by onDraw.
     */
    private final ArrayList<Line> lines = new ArrayList<>();
    /**
     * Never null, because setText turns null into "".
     */
    private CharSequence text = "";
    private int color = Color.BLACK;
    /**
     * Height of the laid-out text including both paddings; onMeasure uses it when the height is
     * not exact.
     */
    private float textHeight = 0;

    /**
     * A baseline y in view pixels and the pieces drawn on it, each with its own x offset and
     * paint.
     */
    private static final class Line {
        final float baseline;
        final List<TextSpan> pieces;

        Line(float baseline, List<TextSpan> pieces) {
            this.baseline = baseline;
            this.pieces = pieces;
        }
    }

    public FlowTextView(Context context) {
        this(context, null);
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw by default, and the text is drawn there.
        setWillNotDraw(false);
        // The default is 16sp in pixels, for example 32 at density 2 with font scale 1.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextSize(size);
        textPaint.setColor(color);
        linkPaint.setTextSize(size);
        linkPaint.setColor(ContextCompat.getColor(context, R.color.link_underline_blue));
        linkPaint.setUnderlineText(true);
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        // New text changes both the line breaks and the height, so it needs a relayout as well as
        // a redraw.
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    /** Size in pixels. */
    public void setTextSize(float size) {
        // Both paints change so links line up with plain text; the value is used as given, with no
        // sp conversion.
        textPaint.setTextSize(size);
        linkPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public float getTextsize() {
        return textPaint.getTextSize();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        linkPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        this.color = color;
        textPaint.setColor(color);
        // The pool follows the colour too; no relayout is needed, because colour moves nothing.
        paintPool.setColor(color);
        invalidate();
    }

    public int getColor() {
        return color;
    }

    /**
     * Returned live; changing it requests no layout by itself.
     */
    public TextPaint getTextPaint() {
        return textPaint;
    }

    public TextPaint getLinkPaint() {
        return linkPaint;
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        linkTouchListener.setOnLinkClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children first, and the text uses the width it settled on.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Uses the boxes from the last onLayout. Before the first one there are none, so the text
        // spans the full width until onLayout corrects it.
        layoutText(width);
        // An exact height wins. Otherwise the taller of the children and the text is used, for
        // example 200 and 350.4 give 351.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : Math.max(getMeasuredHeight(), (int) Math.ceil(textHeight));
        setMeasuredDimension(width, height);
    }

    /** Once the children have moved, the text is laid out again around their new boxes. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        ArrayList<TextBox> current = new ArrayList<>();
        // Boxes are read after super has placed the children, so they match the final positions.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no room; INVISIBLE ones still push text aside.
            if (child.getVisibility() == GONE) continue;
            // The cast relies on RelativeLayout's params being margin params.
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            TextBox box = new TextBox();
            box.topLeftx = child.getLeft() - params.leftMargin;
            box.topLefty = child.getTop() - params.topMargin;
            box.bottomRightx = child.getRight() + params.rightMargin;
            box.bottomRighty = child.getBottom() + params.bottomMargin;
            current.add(box);
        }
        // The comparison ends the cycle: the posted requestLayout comes back here, and with
        // unchanged boxes nothing is redone.
        if (!sameBoxes(current)) {
            boxes.clear();
            boxes.addAll(current);
            layoutText(getWidth());
            invalidate();
            // the text's height may have changed with the boxes
            post(this::requestLayout);
        }
    }

    /**
     * Order matters, so the same boxes in a different child order count as changed.
     */
    private boolean sameBoxes(List<TextBox> current) {
        if (current.size() != boxes.size()) return false;
        for (int i = 0; i < current.size(); i++) {
            TextBox a = current.get(i), b = boxes.get(i);
            if (a.topLeftx != b.topLeftx || a.topLefty != b.topLefty
                    || a.bottomRightx != b.bottomRightx || a.bottomRighty != b.bottomRighty) return false;
        }
        return true;
    }

    /** Breaks the text into lines for [width] and records where each piece is drawn. */
    private void layoutText(int width) {
        // Paints lent for the old pieces go back to the pool before those lines are dropped.
        for (Line line : lines) {
            for (TextSpan piece : line.pieces) {
                if (piece.recycle) paintPool.recyclePaint(piece.paint);
            }
        }
        lines.clear();
        flattener.reset();
        // Plain text is wrapped so span lookups work on any CharSequence.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        flattener.setSpannable(spannable);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Rounded up to whole pixels, for example font spacing 21.3 gives 22.
        int lineHeight = (int) Math.ceil(textPaint.getFontSpacing());
        float left = getPaddingLeft();
        float right = width - getPaddingRight();
        float y = getPaddingTop();
        int length = spannable.length();
        int offset = 0;
        // Each pass lays one line of the paragraph ending at the next newline or at the text end.
        // Layout stops once padding leaves no width.
        while (offset < length && right > left) {
            int paragraphEnd = TextUtils.indexOf(spannable, '\n', offset);
            if (paragraphEnd < 0) paragraphEnd = length;
            if (paragraphEnd == offset) {
                // an empty paragraph keeps its blank line
                y += lineHeight;
                offset++;
                continue;
            }
            // The band from y down to y + lineHeight is asked for free room up to right, and the
            // result is clamped to the padding.
            LineBounds bounds = LineSpaceCalculator.calculateLineSpaceForGivenYOffset(y + lineHeight, lineHeight, right, boxes);
            float lineLeft = Math.max(bounds.leftBound, left);
            float lineWidth = Math.min(bounds.rightBound, right) - lineLeft;
            // breakText counts how many characters fit forward from offset; a zero width skips
            // measuring.
            int count = lineWidth > 0 ? textPaint.breakText(spannable, offset, paragraphEnd, true, lineWidth, null) : 0;
            // If nothing fits beside a child, the line drops one line height and retries. If
            // nothing fits even at full width, one character is forced so the loop always
            // advances.
            if (count == 0) {
                if (lineWidth < right - left) {
                    // too narrow beside a child: go below it
                    y += lineHeight;
                    continue;
                }
                count = 1;
            }
            int end = offset + count;
            // A break inside a word steps back to just after the last whitespace; with none after
            // the first character the hard break stays. For example "hello world" with 8 fitting
            // ends at 6, after the space.
            if (end < paragraphEnd && !Character.isWhitespace(spannable.charAt(end))) {
                for (int i = end; i > offset + 1; i--) {
                    if (Character.isWhitespace(spannable.charAt(i - 1))) {
                        end = i;
                        break;
                    }
                }
            }

            ArrayList<TextSpan> pieces = new ArrayList<>();
            // The flattener cuts this range into pieces starting at lineLeft, using only the spans
            // spansOf keeps.
            flattener.parseSpans(pieces, spansOf(spannable, offset, end), offset, end, lineLeft);
            for (TextSpan piece : pieces) {
                if (piece instanceof LinkSpan) {
                    LinkSpan link = (LinkSpan) piece;
                    // The tap area of a link runs from the line's top, as wide as its text and one
                    // line high.
                    link.yOffset = y;
                    link.width = piece.paint.measureText(piece.content);
                    link.height = lineHeight;
                }
            }
            // Ascent is negative, so a line top of 100 with ascent -17 puts the baseline at 117.
            lines.add(new Line(y - fm.ascent, pieces));
            y += lineHeight;

            offset = end;
            // A newline ending the paragraph is consumed. Otherwise the spaces that start the next
            // line are dropped (spaces only, not tabs).
            if (offset < length && spannable.charAt(offset) == '\n') {
                offset++;
            } else {
                while (offset < paragraphEnd && spannable.charAt(offset) == ' ') offset++;
            }
        }
        // Measured from the view's top, so the top padding is already included.
        textHeight = y + getPaddingBottom();
    }

    /** The style and link spans touching start..end, in text order, leaving out ones that overlap an earlier one. */
    private static Object[] spansOf(Spannable spannable, int start, int end) {
        Object[] all = spannable.getSpans(start, end, Object.class);
        // getSpans returns every kind in the range; sorting by start puts them in text order
        // before filtering.
        Arrays.sort(all, (a, b) -> spannable.getSpanStart(a) - spannable.getSpanStart(b));
        ArrayList<Object> kept = new ArrayList<>();
        int lastEnd = start;
        for (Object span : all) {
            if (!(span instanceof URLSpan || span instanceof StyleSpan)) continue;
            int spanStart = Math.max(spannable.getSpanStart(span), start);
            int spanEnd = Math.min(spannable.getSpanEnd(span), end);
            // Spans are clipped to the line. For example a bold 0..10 and a link 5..8 keep only
            // the bold.
            if (spanEnd <= spanStart || spanStart < lastEnd) continue;
            kept.add(span);
            lastEnd = spanEnd;
        }
        return kept.toArray();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only what layoutText stored is drawn; nothing is measured at draw time.
        for (Line line : lines) {
            for (TextSpan piece : line.pieces) {
                canvas.drawText(piece.content, piece.xOffset, line.baseline, piece.paint);
            }
        }
    }

    /** A tap on a link goes to the link listener; clicks and long clicks work as for any view. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The link listener always sees the event first. It counts as handled if either the link
        // listener or the normal handling took it.
        boolean onLink = linkTouchListener.onTouch(this, event);
        return super.onTouchEvent(event) || onLink;
    }
}
