package app.imagecache;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * 画像キャッシュ用のインターフェースです。
 */
public interface BitmapCache {
    /**
     * 画像データを取得します。
     *
     * @param key キャッシュキー
     * @return 画像データ
     */
    Bitmap get(String key);

    /** 画像データを格納します。
     * @param key キャッシュキー
     * @param bmp 画像データ
     * @return 格納成功時に true
     */
    boolean put(String key, Bitmap bmp);

    Collection<String> keys();

    Bitmap remove(String key);

}
