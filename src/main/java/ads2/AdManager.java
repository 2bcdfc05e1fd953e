/*
 * Acts as a process-wide singleton that maps numeric ad platform ids to names and adapter class
 * names, resolves cache directories, and fetches and assembles HTML dialogs. requestDialogs runs
 * on a background thread, asks baseUrl for a list of dialog ids, and calls loadDialog for each one
 * that is unregistered or not ready. loadDialog makes two POST requests; the second returns a JSON
 * array of files, which downloadDialogs hands to FileDownloader. A main-looper Handler counts
 * completed downloads and, once all have arrived, rewrites m.html into an "ok" file, which
 * isDialogReady treats as the ready marker. init should run first with a non-null context, because
 * the path, preference and dialog methods read the context field; dialog failures clear
 * dialogEnabled instead of throwing.
 */
package ads2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import ad.core.AdConfigManager;
import app.exitdialog.AdDialogRegistry;
import app.log.FileDownloader;
import app.log.HttpRequest;
import app.log.HttpRequest.HttpMethod;
import app.log.Logger;

/**
 * Callers share one instance through getInstance, but the constructor is public, so extra
 * instances with their own state can also be made.
 */
public class AdManager {
    public enum CacheType {
        ALL,
        VIDEO,
        IMAGE
    }

    /**
     * getInstance fills this lazily; the field is public, so other code can also read or replace
     * it directly.
     */
    public static AdManager sharedInstance = null;

    /**
     * Null until init is given a non-null context; getDataDir returns null and the dialog and
     * preference paths skip or fail while it is unset.
     */
    public Context context								= null;
    /**
     * Cached by getDataDir after the first successful directory creation. The value ends with "/",
     * so callers append "dlg/" with no separator.
     */
    public String dataDir;

    /**
     * Set by init only when the manifest declares the video player activity.
     */
    public boolean hasVideoActivity					= false;
    /**
     * Becomes true after the manifest step of init finishes without an exception, even when
     * checkManifest is false.
     */
    public boolean manifestChecked						= false;
    /**
     * Guards init so the package lookups run once; it stays false if the version lookup fails, so
     * a later init call retries.
     */
    public boolean checked								= false;

    /**
     * Endpoint for the first request in both requestDialogs and loadDialog; this class only reads
     * it, so it must be assigned before dialogs are requested.
     */
    public String baseUrl								= null;

    /**
     * Cleared by any dialog load or assembly failure and by disableDialog; nothing in this class
     * sets it back to true. requestDialogs saves its campaign and dialog preferences only while it
     * is true.
     */
    public boolean dialogEnabled						= true;

    /**
     * The host app's version code, or -1 when the package lookup in init fails.
     */
    public int versionCode								= -1;

    /**
     * Holds two kinds of keys: "ad_aid_<name>" maps to a numeric id string (from loadPlatformIds)
     * and "ad_class_<name>" maps to an adapter class name (from bindPlatform). getPlatform reads
     * only the class keys.
     */
    public Hashtable<String, String> platformClasses	= new Hashtable<String, String>();

    /**
     * Registry data of dialogs whose files are still downloading, keyed by dialog id.
     */
    private final Hashtable<String, String> pendingDialogs = new Hashtable<String, String>();

    /**
     * Fills the id keys at construction, so they exist before any context is bound.
     */
    public AdManager() {
        this.loadPlatformIds();
    }

    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized AdManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new AdManager();
        }
        return sharedInstance;
    }

    /**
     * Stores the adapter class in memory and, when a context is set, in private shared
     * preferences, so getPlatform can still resolve it in a later process. platform should be a
     * name from platformName, since getPlatform builds the same "ad_class_" key from it. commit
     * writes synchronously, and every exception is ignored.
     */
    public void bindPlatform(String platform, String className) {
        try {
            platformClasses.put("ad_class_" + platform, className);
            if (context != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences("co.syrivik", Context.MODE_PRIVATE).edit();
                editor.putString("ad_class_" + platform, className);
                editor.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scans codes 0 through 30 and records only those platformName knows; for example 2 gets an
     * entry and 5 is skipped because it maps to "". Codes 31 and above, such as 700 to 704 and
     * 711, get no id entry from this loop.
     */
    public final void loadPlatformIds() {
        for (int pid=0; pid < 31; pid++) {
            String name = platformName(String.valueOf(pid));
            if (name!=null && !name.equals("")) {
                platformClasses.put("ad_aid_"+name, String.valueOf(pid));
            }
        }
    }

    /**
     * Returns the same path when the directory already exists or mkdirs creates it, and null when
     * creation fails or throws, so callers can treat null as "no usable directory".
     */
    public static String ensureDir(String dirPath) {
        try {
            File mDir = new File(dirPath);
            if (!mDir.exists()) {
                if (!mDir.mkdirs()) {
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return dirPath;
    }

    /**
     * Returns the cached path once it is set; otherwise it builds a subdirectory under the
     * context's cache dir. Failures return null without caching, so the next call tries again.
     */
    public final String getDataDir() {
        if (this.dataDir != null) {
            return this.dataDir;
        }
        if (this.context == null) {
            return null;
        }
        try {
            File mDir = this.context.getCacheDir();
            if (mDir == null) {
                return null;
            }
            String cacheDir = mDir.getAbsolutePath() + "/syrivik-data/";
            mDir = new File(cacheDir);
            if (!mDir.exists()) {
                if (mDir.mkdirs()) {
                    this.dataDir = cacheDir;
                } else {
                    this.dataDir = null;
                    return null;
                }
            } else {
                this.dataDir = cacheDir;
            }
            return this.dataDir;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Static form of getDataDir for callers that hold only a Context; it yields the same path but
     * caches nothing.
     */
    public static String getCacheDataPath(Context context) {
        if (context == null) {
            return null;
        }
        try {
            File mDir = context.getCacheDir();
            if (mDir == null) {
                return null;
            }
            String cacheDir = mDir.getAbsolutePath() + "/syrivik-data/";

            mDir = new File(cacheDir);
            if (!mDir.exists()) {
                if (mDir.mkdirs()) {
                    return cacheDir;
                } else {
                    return null;
                }
            } else {
                return cacheDir;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the image directory under the path AdConfigManager reports for this context and
     * creates it if needed; it returns null if that fails.
     */
    public final String getImageDir() {
        try {
            final String cacheImgDir = ensureDir(AdConfigManager.getInstance().getCachePath(context) + "/image");
            return cacheImgDir;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same pattern as getImageDir for the dravibex subdirectory, which CacheCleanTask uses as the
     * parent of its per-type folders.
     */
    public final String getDravibexDir() {
        try {
            final String cacheImgDir = ensureDir(AdConfigManager.getInstance().getCachePath(context) + "/dravibex");
            return cacheImgDir;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same pattern as getImageDir for the common subdirectory.
     */
    public final String getCommonDir() {
        try {
            final String cacheImgDir = ensureDir(AdConfigManager.getInstance().getCachePath(context) + "/common");
            return cacheImgDir;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Unlike the cache getters, this points under the app's files directory and creates nothing;
     * it throws if context is unset, since nothing here catches that.
     */
    public final String getEnginesZipPath() {
        final String enginesDir = context.getFilesDir().getAbsolutePath() + "/co.syrivik/dravibex/engines";
        return enginesDir + "/trid1127.zip";
    }

    /**
     * mkdirs in ensureDir creates both the video and thumb levels when neither exists.
     */
    public final String getVideoThumbDir() {
        try {
            final String cacheImgDir = ensureDir(AdConfigManager.getInstance().getCachePath(context) + "/video/thumb");
            return cacheImgDir;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Ready means the "ok" file exists in dlg/<id>/, and only the download handler in
     * downloadDialogs writes it, after every file of the dialog has arrived. Ids that resolve
     * outside dlg/, such as "../x", are reported as not ready.
     */
    public final boolean isDialogReady(String paramString) {
        String dialogDir = getDataDir() + "dlg/";
        dialogDir = dialogDir + paramString;
        dialogDir = dialogDir + "/";

        String okFile = dialogDir + "ok";
        if (!isWithin(new File(getDataDir() + "dlg/"), new File(dialogDir))) {
            return false;
        }
        if (new File(okFile).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Returns at once; the work runs on a new thread. baseUrl is read at call time, so a later
     * change does not affect requests already started. Each needed dialog is loaded synchronously
     * on that thread, one after another. The dialogs-loaded flag is set even if some loads failed,
     * and any failure before the list is read ends the thread silently.
     */
    public final void requestDialogs(final String key, final String dlg) {
        final String url = baseUrl;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri.Builder authBuilder = AdConfigManager.getInstance().createQueryBuilder(AdManager.getContext(AdManager.this));
                        // type "1" asks for the list of dialog ids; loadDialog sends type "2" for
                        // a single dialog.
                        authBuilder.appendQueryParameter("key", key).appendQueryParameter("dlg", dlg).appendQueryParameter("type", "1");
                        String response = HttpRequest.requestSync(url, authBuilder, HttpMethod.POST);
                        if (response == null) {
                            throw new Exception();
                        }
                        JSONObject jObj = new JSONObject(response);
                        jObj = jObj.getJSONObject("data");
                        final JSONObject finalJObj = jObj;
                        try {
                            JSONArray list = jObj.getJSONArray("dlgs");
                            for (int i=0; i<list.length(); i++) {
                                String curDlg = (String) list.get(i);
                                AdDialogRegistry bridge = AdDialogRegistry.getInstance();
                                // A dialog is reloaded if the registry has no entry for it or its
                                // files are not fully assembled, so a registered dialog whose "ok"
                                // file was pruned is downloaded again.
                                if (bridge.getDialog(AdManager.getContext(AdManager.this), curDlg) == null || !AdManager.this.isDialogReady(curDlg)) {
                                    AdManager.this.loadDialog(key, curDlg);
                                }
                            }
                            // Checked after the loads because any of them may have cleared
                            // dialogEnabled.
                            if (isDialogEnabled(AdManager.this)) {
                                AdConfigManager.getInstance().setStringPref(AdManager.getContext(AdManager.this), "campaign", key, dlg);
                                AdConfigManager.getInstance().setStringPref(AdManager.getContext(AdManager.this), "dialog", key, finalJObj.getString("dlgs"));
                            }
                            AdDialogRegistry.getInstance().setDialogsLoaded(AdManager.getContext(AdManager.this), key, true);
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Runs synchronously on the caller's thread. The type "2" response supplies data.url, where
     * the file list is fetched, and data.dlg, the registry data saved once the dialog is ready.
     * Files download asynchronously, so the dialog is usually saved later by the download handler,
     * not by the check at the end of this method.
     */
    public final void loadDialog(String key, String dlg) {
        final String url = this.baseUrl;
        try {
            String response;
            Uri.Builder authBuilder = AdConfigManager.getInstance().createQueryBuilder(context);
            authBuilder.appendQueryParameter("key", key).appendQueryParameter("dlg", dlg).appendQueryParameter("type", "2");
            response = HttpRequest.requestSync(url, authBuilder, HttpMethod.POST);
            if (response == null) {
                throw new Exception();
            }
            JSONObject jObj = null;
            String uu = "";
            try {
                jObj = new JSONObject(response);
                jObj = jObj.getJSONObject("data");
                // The cast throws if url is not a JSON string, which disables dialogs and stops
                // here.
                uu = (String) jObj.get("url");
            } catch (Exception e) {
                Logger.getInstance().error(this.getClass(), e);
                dialogEnabled = false;
                return;
            }

            try {
                authBuilder = new Uri.Builder();
                // The second request sends only the dialog id, with none of the query parameters
                // from the first builder.
                authBuilder.appendQueryParameter("id", dlg);
                response = HttpRequest.requestSync(uu, authBuilder, HttpMethod.POST);
                if (response == null) {
                    throw new Exception();
                }
                // Stored before the downloads start so the handler, which runs on the main thread,
                // finds the data when the last file arrives.
                pendingDialogs.put(dlg, jObj.getString("dlg"));
                downloadDialogs(key, response, dlg);
            } catch (Exception e) {
                dialogEnabled = false;
            }

            // Covers a dialog whose files were already assembled, where the handler would have
            // found nothing pending only if it ran before the put above; saving again overwrites
            // the same entry.
            try {
                if (isDialogReady(dlg)) {
                    AdDialogRegistry.getInstance();
                    AdDialogRegistry.saveDialog(context, dlg, jObj.getString("dlg"));
                }
            } catch (Exception e) {
                Logger.getInstance().error(this.getClass(), e);
                dialogEnabled = false;
            }

        } catch (Exception e) {
            Logger.getInstance().error(this.getClass(), e);
            dialogEnabled = false;
        }
    }

    /**
     * response must be a JSON array of objects with string "id" and "url"; each file is saved as
     * dlg/<dlgId>/<id>. Ids are checked inside the loop, so files before a rejected id are already
     * queued. A message with what 4 counts one finished file, while -4 is only logged, so a failed
     * download keeps the count below the total and no "ok" file appears. An empty array starts no
     * downloads, so that dialog never becomes ready.
     */
    public final void downloadDialogs(String key , String response, final String dlgId) {
        try {
            Logger.getInstance().debug(this.getClass(), "parseAndLoadDialog");

            final String dialogDir = this.getDataDir() + "dlg/" + dlgId + "/";

            if (!isWithin(new File(this.getDataDir() + "dlg/"), new File(dialogDir))) {
                throw new IOException("Invalid dialog id: " + dlgId);
            }

            new File(dialogDir).mkdirs();

            JSONArray list;
            list = new JSONArray(response);
            // Counts finished downloads; once every file is in, the page is built and marked ready.
            Handler handler = new Handler(Looper.getMainLooper()) {
                // One counter per downloadDialogs call, touched only on the main thread, so no
                // locking is needed.
                public int nSucc = 0;
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 4:
                            nSucc++;
                            Logger.getInstance().debug(getClass(), "nSucc : " + nSucc);
                            if (nSucc == list.length()) {
                                String indexFile = dialogDir + "m.html";
                                String html = null;
                                File file = null;
                                FileOutputStream logFos = null;
                                try {
                                    html = readFile(indexFile);
                                    File dialogFile = new File(dialogDir);
                                    File[] iconFileList = dialogFile.listFiles(new PrefixFilter("i"));
                                    for (int i=0;i<iconFileList.length; i++) {
                                        File icon = iconFileList[i];
                                        String iconPath = icon.getAbsolutePath();
                                        html = html.replace("#" + icon.getName() + "#", "file://" + iconPath);
                                    }

                                    // An empty key leaves "#APPID#" in the page unchanged.
                                    if (!key.equals("")) {
                                        html = html.replace("#APPID#", key);
                                    }
                                    String uDID = AdConfigManager.getInstance().getUDID();
                                    String countryCd = AdManager.this.getContext(AdManager.this).getResources().getConfiguration().locale.getLanguage();

                                    // Only the version is URL-encoded; with key K, udid U,
                                    // language en and dialog D this yields
                                    // "key=K&udid=U&cc=en&dlg=D&ver=" followed by the encoded
                                    // version.
                                    String args = "key" + "=" + key;
                                    args += "&";
                                    args += "udid" + "=" + uDID;
                                    args += "&";
                                    args += "cc" + "=" + countryCd;
                                    args += "&";
                                    args += "dlg" + "=" + dlgId;
                                    args += "&";
                                    args += "ver" + "=" + URLEncoder.encode(getMisadexSDKVersion(), "utf-8");

                                    html = html.replace("##smart_banner##", args);
                                    // The final HTML goes into "ok" rather than back into m.html,
                                    // so the same file is both the page and the ready marker.
                                    file = new File(dialogDir + "ok");
                                    file.createNewFile();
                                    logFos = new FileOutputStream(file);
                                    logFos.write(html.getBytes());
                                    logFos.close();
                                    Logger.getInstance().debug(getClass(), "nSucc ok");
                                    // Removing the entry means the registry is saved once per
                                    // download batch, and the map does not keep growing.
                                    String pending = pendingDialogs.remove(dlgId);
                                    if (pending != null) {
                                        AdDialogRegistry.saveDialog(AdManager.getContext(AdManager.this), dlgId, pending);
                                    }
                                } catch (Exception e2) {
                                    dialogEnabled = false;
                                    Logger.getInstance().error(getClass(), e2);
                                    try {
                                        // Deletes a partly written "ok" file so isDialogReady does
                                        // not report a broken page as ready.
                                        if (file != null) {
                                            file.delete();
                                        }
                                    } catch (Exception e) {
                                    }
                                } finally {
                                    try {
                                        // The stream may already be closed on success; closing a
                                        // FileOutputStream again has no effect.
                                        if (logFos != null) {
                                            logFos.close();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            break;
                        case -4:
                            Logger.getInstance().debug(getClass(), "#nSucc : " + nSucc);
                            break;
                    }
                }
            };
            for (int i = 0; i < list.length(); i++) {
                JSONObject job = (JSONObject) list.get(i);
                String ccid = (String) job.get("id");
                if (!isWithin(new File(dialogDir), new File(dialogDir + ccid))) {
                    throw new IOException("Invalid file id: " + ccid);
                }
                String url = (String) job.get("url");
                // Appends the version parameter: "a/f" becomes "a/f?ver=V", "a/f?" becomes
                // "a/f?ver=V" and "a/f?x=1" becomes "a/f?x=1&ver=V".
                if (url.indexOf("?") < 0) {
                    url = url + "?";
                }
                if (url.lastIndexOf("?") == url.length() - 1) {
                    url = url + "ver=" + getMisadexSDKVersion();
                } else {
                    url = url + "&ver=" + getMisadexSDKVersion();
                }

                FileDownloader fd = new FileDownloader();
                // The download runs asynchronously and reports to the handler, so this loop only
                // queues the files.
                fd.downloadDialog(url, dialogDir + ccid, handler);
            }
        } catch (Exception e) {
            Logger.getInstance().error(this.getClass(), e);
            dialogEnabled = false;
        }
    }
    /**
     * Canonical paths resolve ".." and symbolic links, so a target of /c/dlg/../x becomes /c/x and
     * is rejected. Requiring the base plus a separator stops a sibling like /c/dlg2 from matching
     * /c/dlg and rejects a target equal to the base. A failure to resolve counts as outside.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            return target.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decodes with the platform default charset; IOException goes to the caller, which for the
     * handler disables dialogs.
     */
    public static String readFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = null;
        data = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(path);
        fis.read(data);
        String str = new String(data);
        fis.close();
        return str;
    }

    /**
     * Accepts names that start with the prefix; null names are rejected.
     */
    public class PrefixFilter implements FilenameFilter {
        public String prefix = null;

        public PrefixFilter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(File dir, String filename) {
            if (filename != null && filename.indexOf(prefix) == 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns a recursive byte total as an int; a missing directory gives 0, and an exception
     * returns the sum gathered so far.
     */
    public final int getDirSize(String dirFile) {
        int sizeCount = 0;
        try {
            File dir = new File(dirFile);
            if (!dir.exists()) {
                return 0;
            }

            File[] fileList = dir.listFiles();

            for (File file : fileList) {
                if (file.isDirectory()) {
                    sizeCount = sizeCount + getDirSize(file.getAbsolutePath());
                } else {
                    long tmpLong = file.length();
                    sizeCount = sizeCount + (int) tmpLong;
                }
            }

        } catch (Exception e) {
        }
        return sizeCount;
    }

    public static int getDirSizeOf(AdManager instance, String dirFile) {
        return instance.getDirSize(dirFile);
    }

    /**
     * The cutoff is now minus days in milliseconds, so 14 days gives 1,209,600,000 ms. Only
     * top-level entries are examined, and each one whose modification time is at or before the
     * cutoff is deleted with everything inside it. A missing directory does nothing, and errors
     * are ignored.
     */
    public static void cleanOldFiles(AdManager instance, String filePath, long days) {
        try {
            File dir = new File(filePath);
            long msChkDay = days * 24 * 60 * 60 * 1000;
            long nowLong = new Date().getTime() - msChkDay;

            if (dir.exists()) {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].lastModified() <= nowLong) {
                        Logger.getInstance().debug(instance.getClass(), "delete files[" + i + "]:" + files[i]);
                        instance.deleteRecursive(files[i]);
                    } else {
                        Logger.getInstance().debug(instance.getClass(), "skip files[" + i + "]:" + files[i]);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Children are removed first because File.delete does not remove a non-empty directory. Any
     * Throwable is ignored, so a partial delete is silent.
     */
    public final void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
                fileOrDirectory.delete();
            } else {
                fileOrDirectory.delete();
            }
        } catch (Throwable e) {    }
    }
    /**
     * Static wrapper so CacheCleanTask can delete through an instance.
     */
    public static void removeFile(AdManager instance, File file) {
        instance.deleteRecursive(file);
    }

    /**
     * Truncates or creates the file and writes the string with the default charset; every error is
     * ignored.
     */
    public static void writeFile(String path, String value) {
        try {
            File file = new File(path);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(value.getBytes());
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Always returns false after clearing the flag.
     */
    public static boolean disableDialog(AdManager instance) {
        instance.dialogEnabled = false;
        return false;
    }

    public static boolean isDialogEnabled(AdManager instance) {
        return instance.dialogEnabled;
    }

    /**
     * Codes 7, -1 and 711 always map to the fixed banner class. Other codes resolve through the
     * "ad_class_" key from platformName, first in memory and then in preferences. The method
     * returns "" when nothing is bound, no context is set, or pid is null.
     */
    public final String getPlatform(String pid) {
        Logger.getInstance().debug(this.getClass(), "getPlatform - aid : " + pid + ",_m_context : " + context);

        try {
            String dbAdapter = "";
            if (pid.equals("7") || pid.equals("-1") || pid.equals("711")) {
                dbAdapter = "com.rentanix.syrivik.platform.banner.AdViewBanner";
            } else {
                final String key = "ad_class_"+platformName(pid);
                if (this.platformClasses.containsKey(key)) {
                    dbAdapter =  this.platformClasses.get(key);
                } else if (context != null) {
                    SharedPreferences pref = context.getSharedPreferences("co.syrivik", Context.MODE_PRIVATE);
                    dbAdapter = pref.getString(key, "");
                }
            }
            return dbAdapter;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Codes are compared as strings, so "02" does not match "2". Unlisted codes, such as 5 or 8,
     * return "".
     */
    public static String platformName(String code) {
        String className = "";

        if (code.equals("0")) {
            className += "ADAM";
        } else if (code.equals("1")) {
            className += "ADCUBE";
        } else if (code.equals("2")) {
            className += "ADMOB";
        } else if (code.equals("3")) {
            className += "CAULY";
        } else if (code.equals("4")) {
            className += "TAD";
        } else if (code.equals("6")) {
            className += "INMOBI";
        } else if (code.equals("9")) {
            className += "NAVER";
        } else if (code.equals("10")) {
            className += "MM";
        } else if (code.equals("11")) {
            className += "MOJIVA";
        } else if (code.equals("12")) {
            className += "SHALLWEAD";
        } else if (code.equals("13")) {
            className += "ADHUB";
        } else if (code.equals("14")) {
            className += "AROUNDERS";
        } else if (code.equals("15")) {
            className += "ADSQUARE";
        } else if (code.equals("16")) {
            className += "ADMIXER";
        } else if (code.equals("20")) {
            className += "MMEDIA";
        } else if (code.equals("21")) {
            className += "MOPUB";
        } else if (code.equals("22")) {
            className += "MOBCLIX";
        } else if (code.equals("23")) {
            className += "AMOAD";
        } else if (code.equals("24")) {
            className += "MEDIBAAD";
        } else if (code.equals("25")) {
            className += "MEZZO";
        } else if (code.equals("26")) {
            className += "GOOGLEMED";
        } else if (code.equals("27")) {
            className += "ADMOBECPM";
        } else if (code.equals("29")) {
            className += "UPLUSAD";
        } else if (code.equals("30")) {
            className += "AMAZON";
        } else if (code.equals("31")) {
            className += "MOBFOX";
        } else if (code.equals("32")) {
            className += "TNK";
        } else if (code.equals("33")) {
            className += "FACEBOOK";
        } else if (code.equals("700")) {
            className += "CUSTOM0";
        } else if (code.equals("701")) {
            className += "CUSTOM1";
        } else if (code.equals("702")) {
            className += "CUSTOM2";
        } else if (code.equals("703")) {
            className += "CUSTOM3";
        } else if (code.equals("704")) {
            className += "CUSTOM4";
        } else if (code.equals("711")) {
            className += "HOUSE";
        }

        return className;
    }

    /**
     * A null argument keeps any earlier context. On a first call with a null context, the version
     * lookup fails and the method returns with checked still false.
     */
    public final void init(Context context, boolean checkManifest) {
        if (context != null) {
            this.context = context;

        }

        // The manifest scan logs an error for each missing activity, but shows a toast only for
        // the video player. checked is set even if the scan throws, leaving manifestChecked false.
        if (checked == false) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                this.versionCode = packageInfo.versionCode;
            } catch (Exception e) {
                this.versionCode = -1;
                return;
            }

            try {
                if (checkManifest) {
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                    // request to get declared activities in AndroidManifest.xml
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

                    ActivityInfo[] activityInfos = packageInfo.activities;
                    boolean dialog = false;
                    boolean video = false;

                    for (ActivityInfo info : activityInfos) {
                        String activity = info.name;
                        if (activity.equals("com.rentanix.syrivik.MisadexDialogActivity")) {
                            dialog = true;
                        }

                        if (activity.equals("com.rentanix.syrivik.MisadexVideoPlayer")) {
                            this.hasVideoActivity = true;
                            video = true;
                        }
                    }

                    if (!dialog) {
                        Log.e("ADLIBr", "== Pay Attention!! ==");
                        Log.e("ADLIBr", "ACTIVITY DECLARAITION IS MISSING!! check AndoridManifest.xml [com.rentanix.syrivik.MisadexDialogActivity]");
                        Log.e("ADLIBr", "== Pay Attention!! ==");
                    }

                    if (!video) {
                        Log.e("ADLIBr", "== Pay Attention!! ==");
                        Log.e("ADLIBr", "ACTIVITY DECLARAITION IS MISSING!! check AndoridManifest.xml [com.rentanix.syrivik.MisadexVideoPlayer]");
                        Log.e("ADLIBr", "== Pay Attention!! ==");

                        Toast.makeText(this.context, "check AndoridManifest.xml [com.rentanix.syrivik.MisadexVideoPlayer]", Toast.LENGTH_SHORT).show();
                    }
                }
                this.manifestChecked = true;
            } catch (Exception e) {
            }

            checked = true;
        }
    }

    /**
     * Static accessor used by the thread and handler code to reach the context of this instance.
     */
    public static Context getContext(AdManager instance) {
        return instance.context;
    }

    public static String getImageDirOf(AdManager instance) {
        return instance.getImageDir();
    }

    /**
     * Sent as the ver parameter on every dialog file URL and in the query string written into each
     * dialog page.
     */
    public String getMisadexSDKVersion() {
        return "5.005";
    }
}
