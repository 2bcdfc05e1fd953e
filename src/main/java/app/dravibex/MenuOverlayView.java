/*
 * Draws up to three asset-image buttons (close, replay, sound) on a transparent surface and turns
 * touches on them into listener callbacks. The set...Path methods raise the matching has...Button
 * flags, layoutButtons turns those flags into rectangles keyed 0, 1 and 2 in buttonRects, and
 * redraw paints them. onTouchEvent fades the pressed button through setMenuAlpha and passes the
 * point to dispatchTouch. clearCanvas empties the rectangles and flags, so buttons must be set and
 * laid out again afterwards.
 */
package app.dravibex;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 컨트롤 버튼 Overlay
 */
public class MenuOverlayView extends SurfaceView{

    /**
     * Alpha for a held button, out of Paint's 0 to 255 range, so a pressed button draws faded.
     */
    public final int maxAlpha = 100;
    public HashMap<Integer, Rect> buttonRects = new HashMap<>(); //버튼의 위치
    public int buttonSize = 35; //단위 dp
    public int buttonMargin = 5; //단위 dp
    public boolean hasCloseButton = false;
    public boolean hasReplayButton = false;
    public boolean hasSoundButton = false;
    public SurfaceHolder holder;
    public ControlClickListener listener;
    public Context context;

    public String closePath = "";
    public String replayPath = "";
    public String soundPath = "";
    public String customClosePath = "";

    public MenuOverlayView(Context context, ControlClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // The compound assignment truncates to int: at density 2.625, 35 dp becomes 91.875 and is
        // stored as 91 pixels.
        buttonSize *= displayMetrics.density;
        buttonMargin *= displayMetrics.density;

        this.holder = getHolder();
        this.holder.setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * Reads the has...Button flags, so call it after the set...Path methods; ratio sets the button
     * row's top at that fraction of the view height.
     */
    public final void relayout(float ratio){
        layoutButtons(ratio);
        redraw();
    }

    /**
     * The path fields keep their values, but with the map empty redraw paints nothing and
     * dispatchTouch returns false until layoutButtons runs again.
     */
    public final void clearCanvas(){
        synchronized (holder){
            buttonRects.clear();
            hasCloseButton = false;
            hasReplayButton = false;
            hasSoundButton = false;

            Canvas canvas = holder.lockCanvas();
            if (canvas != null){
                try{
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
                finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Any point inside a button returns true, consuming the touch even on DOWN; only ACTION_UP
     * calls onButtonClick, with key 0, 1 or 2.
     */
    public final boolean dispatchTouch(int x, int y, int action){
        synchronized (buttonRects){
            if(buttonRects.size() == 0) {
                return false;
            }
            for(Integer button : buttonRects.keySet()){
                Rect rect = buttonRects.get(button);
                if(rect.contains(x, y)){
                    if(action == MotionEvent.ACTION_UP){
                        listener.onButtonClick(button);
                    }

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 등록된 버튼 좌표를 재설정.
     */
    public final void layoutButtons(float ratio){
        //원하는 Draw 좌표 계산 (우측)
        int width = getWidth() - buttonSize - buttonMargin;
        int height = (int)(getHeight() * ratio);

        // Buttons fill from the right edge leftward with no gap: width 1080, buttonSize 70, margin
        // 10 gives close 1000 to 1070, sound 930 to 1000, replay 860 to 930. A button that is off
        // is skipped and the next takes its slot.
        if(hasCloseButton){
            // 0: 닫기 버튼
            buttonRects.put(0, new Rect(width, height, width + buttonSize, height + buttonSize));
            width -= buttonSize;
        }

        if(hasSoundButton){
            // 2: 사운드 버튼
            buttonRects.put(2, new Rect(width, height, width + buttonSize, height + buttonSize));
            width -= buttonSize;
        }

        if(hasReplayButton){
            // 1: 다시보기 버튼
            buttonRects.put(1, new Rect(width, height, width + buttonSize, height + buttonSize));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();

        // MOVE is skipped so dragging does not repaint; DOWN fades the touched button and other
        // actions restore full opacity.
        if(action != MotionEvent.ACTION_MOVE){
            setMenuAlpha(x, y, action);
        }

        return dispatchTouch(x, y, action) ? true : false;
    }

    public void setClosePath(String pathName){
        hasCloseButton = true;
        closePath = pathName;
    }

    public void setMenuAlpha(int x, int y, int action) {
        Paint paint = new Paint();
        paint.setAlpha(maxAlpha);

        synchronized (holder) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try{
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // Returning here still runs the finally block, so the cleared canvas is
                    // posted.
                    if(buttonRects.size() == 0) {
                        return;
                    }
                    for(int button : buttonRects.keySet()){
                        Rect rect = buttonRects.get(button);

                        // A null Paint draws at full opacity, so on DOWN only the touched button
                        // is faded.
                        if(rect.contains(x, y) && action == MotionEvent.ACTION_DOWN){
                            drawButton(canvas, getButtonPath(button), rect, paint);
                        }
                        else if(action != MotionEvent.ACTION_MOVE){
                            drawButton(canvas, getButtonPath(button), rect, null);
                        }
                    }
                }finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    public void setReplayPath(String pathName){
        hasReplayButton = true;
        replayPath = pathName;
    }

    public void setSoundPath(String pathName){
        hasSoundButton = true;
        soundPath = pathName;
    }

    public final void redraw() {
        synchronized (holder) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try{
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    if(buttonRects.size() == 0) {
                        return;
                    }

                    for(int button : buttonRects.keySet()){
                        Rect rect = buttonRects.get(button);
                        drawButton(canvas, getButtonPath(button), rect, null);
                    }
                }finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Opens and decodes the asset on every call, scales it to a buttonSize square and draws it
     * into dstRect; an IOException is printed and that button stays undrawn.
     */
    public final void drawButton(Canvas canvas, String path, Rect dstRect, Paint paint) {
        AssetManager assets = context.getAssets();
        if(assets == null) return;

        InputStream is = null;
        try {
            is = assets.open(path);
            Bitmap btnSrc = BitmapFactory.decodeStream(is);
            Bitmap scaledS = Bitmap.createScaledBitmap(btnSrc,buttonSize,buttonSize,true);
            canvas.drawBitmap(scaledS, null, dstRect, paint);
            scaledS.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keys 0, 1 and 2 map to close, replay and sound; any other key yields an empty string.
     */
    public final String getButtonPath(int button){
        String path = "";
        switch (button){
            case 1: // 다시보기
                path = replayPath;
                break;

            case 0: // 닫기
                // A non-empty custom path overrides closePath, but setCustomClosePath alone does
                // not raise hasCloseButton.
                if(customClosePath != null && !customClosePath.equals("")) {
                    path = customClosePath;
                }
                else {
                    path = closePath;
                }
                break;

            case 2: // 사운드
                path = soundPath;
                break;
        }

        return path;
    }

    public void setCustomClosePath(String customClosePath) {
        this.customClosePath = customClosePath;
    }
}
