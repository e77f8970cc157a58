/*
 * Ignores every audio focus change, leaving playback untouched whether focus is gained or lost.
 */
package app.web;

import android.media.AudioManager;

/** No-op {@link AudioManager.OnAudioFocusChangeListener}. */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public final void onAudioFocusChange(int focusChange) {
    }
}
