/*
 * Keeps idle text paints for reuse; getPaintFromHeap takes the oldest one or makes a new
 * anti-aliased paint. setColor only changes paints currently sitting in the pool.
 */
package app.textflow;

import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;

public class PaintPool {
    public ArrayList<TextPaint> paints = new ArrayList<>();

    public TextPaint getPaintFromHeap(){
        if (paints.size() > 0)
            return paints.remove(0);
        return new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setColor(int color) {
        for (TextPaint paint : paints) {
            paint.setColor(color);
        }
    }

    public void recyclePaint(TextPaint paint){
        paints.add(paint);
    }

}
