/*
 * Resolves the Unity Editor version through UnityUtils on the first getUnityVersion call and
 * returns the cached result afterwards.
 */
package app.unity;

import android.content.Context;

import common.UnityUtils;

public class UnityVersionProvider implements UnityVersionSource {
    public final Context context;
    public boolean versionResolved = false;
    public String unityVersion;

    public UnityVersionProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getUnityVersion() {
        // resolved once and cached
        if (!versionResolved) {
            unityVersion = UnityUtils.resolveUnityEditorVersion(context);
            // Set even when the lookup returns null, so a null result is cached and never looked
            // up again.
            versionResolved = true;
        }
        return unityVersion != null ? unityVersion : null;
    }
}
