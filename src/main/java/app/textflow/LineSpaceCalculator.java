/*
 * Finds the widest free horizontal span on one line of text that must flow around boxes. Each box
 * that reaches into the line's vertical band yields two candidate gaps, one to its left and one to
 * its right, each limited by the nearest neighbouring box or by the line edges. The widest
 * candidate becomes the line's bounds.
 */
package app.textflow;

import java.util.ArrayList;

import model.Gap;
import model.LineBounds;
import model.TextBox;

public class LineSpaceCalculator {

    /**
     * Shared by all calls and cleared at the start of each, so it only ever holds the gaps of the
     * latest call.
     */
    public static final ArrayList<Gap> freeSpans = new ArrayList<>();

    public static LineBounds calculateLineSpaceForGivenYOffset(float yOffset, int lineHeight, float maxLineWidth, ArrayList<TextBox> innerTextBoxes) {
        float topYOffset = yOffset;
        float bottomYOffset = yOffset - lineHeight;
        LineBounds calculatedLineBounds = new LineBounds();

        calculatedLineBounds.leftBound = 0.0f;
        calculatedLineBounds.rightBound = maxLineWidth;

        Gap gap;

        freeSpans.clear();

        for (TextBox box : innerTextBoxes) {
            // A box counts for this line only when topLefty <= yOffset and bottomRighty >= yOffset
            // - lineHeight; the same test is repeated in both inner loops.
            if (box.topLefty > topYOffset || box.bottomRighty < bottomYOffset)
                continue;

            /// Chcek if any other innerTextBoxes are to left of this one
            gap = new Gap();
            gap.x1 = 0;
            for (TextBox checkBox : innerTextBoxes) {
                if (checkBox.topLefty > topYOffset || checkBox.bottomRighty < bottomYOffset)
                    continue;

                // x1 ends as the largest bottomRightx among the boxes that start further left.
                if (checkBox.topLeftx < box.topLeftx)
                    gap.x1 = Math.max(gap.x1, checkBox.bottomRightx);
            }

            gap.x2 = box.topLeftx;
            gap.width = gap.x2 - gap.x1;

            /// Check right gap
            Gap rightGap = new Gap();
            rightGap.x1 = box.bottomRightx;
            rightGap.x2 = maxLineWidth;

            /// Check if any other innerTextBoxes are to right of this one
            for (TextBox checkBox : innerTextBoxes) {
                if (checkBox.topLefty > topYOffset || checkBox.bottomRighty < bottomYOffset)
                    continue;
                if (checkBox.bottomRightx > box.bottomRightx) {
                    rightGap.x2 = Math.min(rightGap.x2, checkBox.topLeftx);
                }
            }
            rightGap.width = rightGap.x2 - rightGap.x1;

            /// Add these free spaces
            freeSpans.add(gap);
            freeSpans.add(rightGap);
        }

        // With no box in the band there are no gaps, and the bounds stay 0 to maxLineWidth. A
        // later gap replaces the current one only when strictly wider, so ties keep the earlier
        // gap. Example: maxLineWidth 300 and one box from x 100 to 200 give gaps 0–100 and
        // 200–300, both 100 wide, so the bounds are 0 to 100.
        if (freeSpans.size() > 0) {
            gap = null;
            for (Gap span : freeSpans) {
                if (gap == null)
                    gap = span;
                else if (span.width > gap.width)
                    gap = span;
            }
            calculatedLineBounds.leftBound = gap.x1;
            calculatedLineBounds.rightBound = gap.x2;
        }

        return calculatedLineBounds;
    }

}
