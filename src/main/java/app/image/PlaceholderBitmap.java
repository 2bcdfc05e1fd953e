/*
 * Holds the bitmap shown as a placeholder, decoded at construction from the platform's
 * ic_menu_report_image drawable, and puts it into views on request. Setting a null or
 * unconvertible drawable leaves the bitmap null, which turns showPlaceHolder into a no-op.
 */
package app.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.context.AppContext;

public class PlaceholderBitmap {

    public Bitmap bitmap;

    public PlaceholderBitmap() {
        Resources resources = AppContext.getInstance().getApplicationContext().getResources();

        if (resources != null) {
            bitmap = BitmapFactory.decodeResource(resources, android.R.drawable.ic_menu_report_image);
        }
    }

    public void showPlaceHolder(ImageView imageView) {
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setDefaultPlaceHolder(Drawable drawable) {
        if (drawable == null) {
            bitmap = null;
        } else {
            bitmap = ImageUtils.drawableToBitmap(drawable);
        }
    }
}
