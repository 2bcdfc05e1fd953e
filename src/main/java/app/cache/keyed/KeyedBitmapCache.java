/*
 * Wraps another BitmapCache so that storing a URI first evicts an existing entry whose key the
 * comparator judges equal (compare returns 0); variants of one image therefore share a single
 * slot. Reads, key listing and removal go straight to the delegate.
 */
package app.cache.keyed;

import android.graphics.Bitmap;

/**
 * 키를 기준으로 서로 다른 URI를 하나의 이미지 URI로 인식하게끔 해주는 비트맵 캐시이다.
 */
public final class KeyedBitmapCache implements app.imagecache.BitmapCache{
	public final app.imagecache.BitmapCache delegate;
	public final java.util.Comparator<String> keyComparator; 
	
	public KeyedBitmapCache(app.imagecache.BitmapCache delegate, java.util.Comparator<String> keyComparator) {
		this.delegate = delegate;
		this.keyComparator = keyComparator;
	}
	
	/* 기준이 되는 동일한 키를 가진 이미지를 찾아내어 교체해준다. */
	@Override
	public boolean put(String uri, Bitmap bm) {
		// The scan holds the delegate's lock, but the final put runs after the lock is released.
		// Only the first matching key is removed.
		synchronized (this.delegate) {
			String key = null;
			for(String existsKey: this.delegate.keys()) {
				if(this.keyComparator.compare(uri, existsKey) != 0) continue;
				key = existsKey;
				break;
			}
			if(key != null) this.delegate.remove(key);
		}
		
		return this.delegate.put(uri, bm);
	}

	@Override
	public Bitmap get(String uri) {
		return this.delegate.get(uri);
	}

	@Override
	public java.util.Collection<String> keys() {
		return this.delegate.keys();
	}

	@Override
	public Bitmap remove(String uri) {
		return this.delegate.remove(uri);
	}
}
