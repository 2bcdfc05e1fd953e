/*
 * Locates a versioned native engine library in the app's files directory, loads it, and reports
 * the outcome through Android Handlers. Every constructor calls initialize. It rebuilds the list
 * of required files for the given version and runs loadEngine, then stores the result in loaded
 * and state and sends an empty message to the success or failure handler. loadEngine checks that
 * all listed files exist, loads the plain library and compares TriDBrowser.getVersion with the
 * requested version. When PreloadManager reports a 64-bit device, it retries with the _64 library.
 * Callers read the outcome through ready and getState.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rentanix.syrivik.adrra.trid.TriDBrowser;

import java.io.File;

@SuppressWarnings("unused")
public class TriDLoader
{
    public final String buildId = "1127";
    public final String enginePrefix = "tridadrra";
    public final int STATE_NONE = 0;
    public final int STATE_LOADED = 1;
    public final int STATE_INVALID = 2;
    public static final int STATE_LOAD_DLL_ERROR_1 = 3;
    public static final int STATE_LOAD_DLL_ERROR_2 = 4;
    public static final int STATE_LOAD_DLL_ERROR_3 = 5;
    public static final int STATE_LOAD_DLL_ERROR_4 = 6;
    public Context context;
    public String version;
    public boolean loaded = false;
    public int state = STATE_NONE;
    public Handler successHandler;
    public Handler failureHandler;
    /**
     * Default list built from buildId; initialize, called from every constructor, replaces it with
     * a list keyed on the passed version.
     */
    public String[] engineFiles = new String[]
    {
        "lib" + enginePrefix + buildId + ".so",
        "_TriDCommon.lua",
        "_TriDDynamicData.lua",
        "_TriDStartup.lua",
        "json.lua"
    };

    /**
     * Passes null as the success handler and puts the given handler in the failure slot, so only a
     * failed load sends a message.
     */
    public TriDLoader(Context context, String version, Handler successHandler)
    {
        initialize(context, null, version, successHandler);
    }

    public TriDLoader(Context context, Handler successHandler, String version, Handler failureHandler)
    {
        initialize(context, successHandler, version, failureHandler);
    }

    /**
     * State is reset to STATE_NONE first so a repeated call does not keep an earlier outcome; on
     * failure it keeps whatever code loadEngine set.
     */
    public final void initialize(Context context, Handler successHandler, String version, Handler failureHandler)
    {
        state = STATE_NONE;
        this.context = context;
        this.successHandler = successHandler;
        this.failureHandler = failureHandler;

        this.version = version;

        // Order matters: loadEngine loads index 0 first and index 1 as the 64-bit fallback. For
        // version "1127" the list starts with libtridadrra1127.so and libtridadrra1127_64.so.
        engineFiles = new String[]
        {
            "lib" + enginePrefix + version + ".so",
            "lib" + enginePrefix + version + "_64.so",
            "_TriDCommon.lua",
            "_TriDDynamicData.lua",
            "_TriDStartup.lua",
            "json.lua"
        };

        loaded = loadEngine();

        if (loaded)
        {
            state = STATE_LOADED;
            if (this.successHandler != null)
            {
                Message msg = this.successHandler.obtainMessage();
                this.successHandler.sendMessage(msg);
            }
        } else
        {
            if (this.failureHandler != null)
            {
                Message msg = this.failureHandler.obtainMessage();
                this.failureHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Example: version "1127" yields <filesDir>/tridadrra1127, the folder that must hold every
     * engineFiles entry.
     */
    public String getEnginePath()
    {
        return context.getFilesDir().getAbsolutePath() + "/tridadrra" + version;
    }

    public int getState()
    {
        return state;
    }

    public boolean ready()
    {
        return loaded;
    }

    // Loads the engine library; on 64-bit devices a failed first attempt falls back to the _64 library.
    public final boolean loadEngine()
    {
        // Decides whether a failed or mismatched first load may fall through to the _64 library
        // instead of returning.
        boolean dravibex = app.dravibex.PreloadManager.getInstance().is64Bit();

        String abospath = getEnginePath() + "/";

        // Both libraries and all Lua files must exist, even on devices that use only one library;
        // one missing file marks the engine invalid, hands off to PreloadManager and stops before
        // any load.
        for (String file : engineFiles)
        {
            if (!new File(abospath + file).exists())
            {
                state = STATE_INVALID;
                Log.e("DRAVIBEX", "TriDLoader - invalid engine files");
                app.dravibex.PreloadManager.getInstance().handleInvalidEngine(context);
                return false;
            }
        }
        String dll = getEnginePath() + "/" + engineFiles[0];
        try
        {
            System.load(dll);
            // Confirms the loaded native code reports the requested version; the comparison
            // ignores case.
            String engineVersion = String.valueOf(TriDBrowser.getVersion());
            if (engineVersion.equalsIgnoreCase(version))
            {
                return true;
            }

            if (!dravibex)
                Log.e("DRAVIBEX", "TriDLoader - version mismatch." + engineVersion + " != " + version);
            // On a non-64-bit device this state stands and control reaches the final return false;
            // on a 64-bit device the _64 attempt runs next.
            state = STATE_INVALID;
        } catch (Exception ex)
        {
            // Catches run from Exception through StackOverflowError and Error to Throwable, each
            // with its own state code; only non-64-bit devices return here, others keep the code
            // and fall through.
            state = STATE_LOAD_DLL_ERROR_1;
            if (!dravibex)
            {
                Log.e("DRAVIBEX", "TriDLoader - can not load engine [1].");
                return false;
            }
        } catch (StackOverflowError e)
        {
            state = STATE_LOAD_DLL_ERROR_2;
            if (!dravibex)
            {
                Log.e("DRAVIBEX", "TriDLoader - can not load engine [2]." + e);
                return false;
            }
        } catch (Error ex)
        {
            state = STATE_LOAD_DLL_ERROR_3;
            if (!dravibex)
            {
                Log.e("DRAVIBEX", "TriDLoader - can not load engine [3]." + ex);
                return false;
            }
        } catch (Throwable th)
        {
            state = STATE_LOAD_DLL_ERROR_4;
            if (!dravibex)
            {
                Log.e("DRAVIBEX", "TriDLoader - can not load engine [4].");
                return false;
            }
        }

        // Second attempt: any failure or version mismatch here is final and overwrites the state
        // left by the first attempt.
        if (dravibex)
        {
            try
            {
                System.load(getEnginePath() + "/" + engineFiles[1]);
                String engineVersion = String.valueOf(TriDBrowser.getVersion());
                if (engineVersion.equalsIgnoreCase(version))
                {
                    return true;
                }
                Log.e("DRAVIBEX", "TriDLoader - version mismatch." + engineVersion + " != " + version);
                state = STATE_INVALID;
                return false;
            } catch (Exception ex)
            {
                ex.printStackTrace();
                Log.e("DRAVIBEX", "TriDLoader - can not load engine 64 [1].");
                state = STATE_LOAD_DLL_ERROR_1;
                return false;
            } catch (StackOverflowError e)
            {
                Log.e("DRAVIBEX", "TriDLoader - can not load engine 64 [2]." + e);
                state = STATE_LOAD_DLL_ERROR_2;
                return false;
            } catch (Error ex)
            {
                Log.e("DRAVIBEX", "TriDLoader - can not load engine 64 [3]." + ex);
                state = STATE_LOAD_DLL_ERROR_3;
                return false;
            } catch (Throwable th)
            {
                Log.e("DRAVIBEX", "TriDLoader - can not load engine 64 [4].");
                state = STATE_LOAD_DLL_ERROR_4;
                return false;
            }
        }
        // Reached only on a non-64-bit device whose first load succeeded but reported a different
        // version.
        return false;
    }
}
