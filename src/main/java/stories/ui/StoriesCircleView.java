/*
 * Draws a gradient ring over its content. Each draw clips out an inner circle and fills the full
 * circle with a horizontal gradient between two color resources, so only the outer band shows. Any
 * Throwable while drawing is caught and passed to i_2.d instead of propagating.
 */
package stories.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyratra.android.R;
import com.cyratra.android.utils.i_2;
import com.cyratra.android.utils.s_2;

public class StoriesCircleView extends AppCompatImageView
{
    public static final String TAG = "b";

    public Paint fillPaint;
    public Path circlePath;
    public Paint overlayPaint;
    public LinearGradient gradient;

    public StoriesCircleView(Context context)
    {
        super(context);
        initPaints();
    }

    public StoriesCircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }

    public StoriesCircleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void initPaints()
    {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setStyle(Paint.Style.FILL);

        circlePath = new Path();
        overlayPaint = new Paint();

    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        try
        {

            // fillPaint is transparent, so this paints nothing visible.
            canvas.drawPaint(fillPaint);

            int width = getWidth();
            int height = getHeight();

            // The inner radius is half the width less the s_2 value for 2; the DIFFERENCE clip
            // excludes that circle, so the full-radius drawCircle below paints only the band
            // between the two radii.
            circlePath.addCircle(width / 2f, height / 2f, (width / 2f) - s_2.getValueInDP(getContext(), 2), Path.Direction.CCW);
            canvas.clipPath(circlePath, Region.Op.DIFFERENCE);

            overlayPaint.setColor(Color.WHITE);
            // Built lazily on the first draw from the size at that moment; a later size change
            // keeps the old gradient span.
            if (gradient == null)
            {
                int currentColor = getResources().getColor(R.color.stories_category_start_color);
                int endColor = getResources().getColor(R.color.stories_category_end_color);
                gradient = new LinearGradient(0, height / 2f, width, height / 2f, new int[]{currentColor, endColor}, null, Shader.TileMode.REPEAT);
            }
            overlayPaint.setShader(gradient);

            canvas.drawCircle(width / 2f, height / 2f, width / 2f, overlayPaint);
        }catch(Throwable t){
            i_2.d(TAG, String.format("Unable to draw stories circle overlay exception message - %s", t.getLocalizedMessage()));
        }
    }
}
