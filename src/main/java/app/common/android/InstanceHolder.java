/*
 * Lazily creates one shared holder on the first getInstance call and stores it statically,
 * together with a mutable label.
 */
package app.common.android;

import android.annotation.TargetApi;

@TargetApi(17)
public final class InstanceHolder {
    public static InstanceHolder instance;

    public String label;

    public InstanceHolder() {

    }

    /**
     * Returns the holder instance.
     */
    public static InstanceHolder getInstance() {
        if (instance == null) {
            instance = new InstanceHolder();
        }
        return instance;
    }
}
