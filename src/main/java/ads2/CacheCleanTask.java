/*
 * Applies a per-directory age limit through AdManager's static helpers: 14 days for assembled
 * dialogs, 7 for video thumbnails, and 30 for images and each dravibex subfolder. The size cap is
 * checked only after the age pruning, so it applies to what survives. A getter that returns null
 * skips just that step, and any exception ends the pass silently.
 */
package ads2;

import android.content.Context;

import java.io.File;

/**
 * Prunes cache directories by age, then drops the dravibex cache entirely if it is still too large.
 */
public class CacheCleanTask implements Runnable {
    /**
     * Used only as the receiver for AdManager's helpers; the task never changes its fields.
     */
    public final AdManager manager;
    /**
     * Supplies both the cache path and the files directory; a null context ends the pass through
     * the caught exception.
     */
    public final Context context;
    @Override
    public void run() {
        try {
            String cacheDirPath;
            cacheDirPath = AdManager.getCacheDataPath(this.context);
            // cacheDirPath ends with "/", so this is ".../syrivik-data/dlg".
            String dlgDirPath = cacheDirPath + "dlg";
            if (cacheDirPath != null) {
                AdManager.cleanOldFiles(this.manager, dlgDirPath, 14);    // 14 Day
            }
            String imgDirPath = AdManager.getImageDirOf(this.manager);
            if (imgDirPath != null) {
                AdManager.cleanOldFiles(this.manager, imgDirPath, 30);    // 30 Day
            }
            String videoThumbDirPath = this.manager.getVideoThumbDir();
            if (videoThumbDirPath != null) {
                AdManager.cleanOldFiles(this.manager, videoThumbDirPath, 7);    // 7 Day
            }
            String dravibexCachePath = this.manager.getDravibexDir();
            if (dravibexCachePath != null) {
                final String dravibexBannerImgCachePath = dravibexCachePath+"/banner";
                final String dravibexInterImgCachePath = dravibexCachePath+"/inters";
                final String dravibexIconImgCachePath = dravibexCachePath+"/icon";
                final String dravibexIntroImgCachePath = dravibexCachePath+"/intro";
                final String dravibexSectionImgCachePath = dravibexCachePath+"/section";
                final String dravibexVirtualImgCachePath = dravibexCachePath+"/virtual";
                // This path is under the files directory, not the cache, yet it is pruned and
                // counted with the dravibex cache.
                final String dravibexTridCachePath = this.context.getFilesDir().getAbsolutePath() + "/resource/tridcontents";

                AdManager.cleanOldFiles(this.manager, dravibexBannerImgCachePath, 30);    // 30 Day
                AdManager.cleanOldFiles(this.manager, dravibexInterImgCachePath, 30);    // 30 Day
                AdManager.cleanOldFiles(this.manager, dravibexIconImgCachePath, 30);    // 30 Day
                AdManager.cleanOldFiles(this.manager, dravibexIntroImgCachePath, 30);    // 30 Day
                AdManager.cleanOldFiles(this.manager, dravibexSectionImgCachePath, 30);    // 30 Day
                AdManager.cleanOldFiles(this.manager, dravibexVirtualImgCachePath, 30);    // 30 Day
                AdManager.cleanOldFiles(this.manager, dravibexTridCachePath, 30);    // 30 Day
                // The sum is measured after pruning and counts the tridcontents folder alongside
                // the six cache folders.
                int dravibexCacheSize = AdManager.getDirSizeOf(this.manager, dravibexBannerImgCachePath)
                        + AdManager.getDirSizeOf(this.manager, dravibexInterImgCachePath)
                        + AdManager.getDirSizeOf(this.manager, dravibexIconImgCachePath)
                        + AdManager.getDirSizeOf(this.manager, dravibexIntroImgCachePath)
                        + AdManager.getDirSizeOf(this.manager, dravibexSectionImgCachePath)
                        + AdManager.getDirSizeOf(this.manager, dravibexVirtualImgCachePath)
                        + AdManager.getDirSizeOf(this.manager, dravibexTridCachePath);
                // 200 * 1024 * 1024 is 209,715,200 bytes, which fits in an int. The folders
                // themselves are deleted, not just emptied.
                if (200*1024*1024 < dravibexCacheSize) {       //200M
                    AdManager.removeFile(this.manager, new File(dravibexBannerImgCachePath));
                    AdManager.removeFile(this.manager, new File(dravibexInterImgCachePath));
                    AdManager.removeFile(this.manager, new File(dravibexIconImgCachePath));
                    AdManager.removeFile(this.manager, new File(dravibexIntroImgCachePath));
                    AdManager.removeFile(this.manager, new File(dravibexSectionImgCachePath));
                    AdManager.removeFile(this.manager, new File(dravibexVirtualImgCachePath));
                    AdManager.removeFile(this.manager, new File(dravibexTridCachePath));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores both references without checks; nothing runs until run is called.
     */
    public CacheCleanTask(AdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }
}
