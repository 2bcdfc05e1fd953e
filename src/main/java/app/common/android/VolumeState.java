/*
 * Holds a mute flag and a volume level under the instance lock. It starts unmuted at 1.0. A
 * negative volume means no volume is set, and in that case getVolume reports 1.0.
 */
package app.common.android;

import android.content.Context;
import android.media.AudioManager;

public final class VolumeState {
    public boolean muted;
    public float volume;

    public VolumeState() {
        this.muted = false;
        this.volume = 1.0f;
    }

    /**
     * Get system's media volume as a float between 0 (silent) and 1 (max volume).
     *
     * @param context The {@link Context} to use for getting the {@link AudioManager}
     * @return from 0 to 1, inclusive.
     */
    public static float getSystemVolumeRatio(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return 0.0f;
        }
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (streamMaxVolume == 0) {
            return 0.0f;
        }
        return ((float) streamVolume) / ((float) streamMaxVolume);
    }

    public final synchronized float getVolume() {
        // hasVolume takes the same lock again, which is allowed because Java monitors are
        // reentrant.
        return hasVolume() ? this.volume : 1.0f;
    }

    public final boolean hasVolume() {
        float volume;
        synchronized (this) {
            volume = this.volume;
        }
        return volume >= 0.0f;
    }

    public final synchronized boolean isMuted() {
        return this.muted;
    }

    public final synchronized void setMuted(boolean muted) {
        this.muted = muted;
    }

    public final synchronized void setVolume(float volume) {
        this.volume = volume;
    }
}
