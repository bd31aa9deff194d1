package com.elnotra.util;

import android.speech.tts.TextToSpeech;

import com.elnotra.app.IControlApplication;

import java.util.Locale;

/**
 * Speaks the voice prompts of the matching screens through Android's text-to-speech, while voice
 * prompts are switched on in the settings. A prompt asked for before the engine is up is spoken
 * once it is.
 */
public class LocationPermissionHelper implements TextToSpeech.OnInitListener {

    private static LocationPermissionHelper instance;

    private TextToSpeech tts;
    private boolean ready;
    private String pending;

    public static synchronized LocationPermissionHelper getInstance() {
        if (instance == null) {
            instance = new LocationPermissionHelper();
        }
        return instance;
    }

    public void speak(String text) {
        if (!ScreenUtil.isVoiceEnabled() || text == null) {
            return;
        }
        if (tts == null) {
            pending = text;
            tts = new TextToSpeech(IControlApplication.getAppContext(), this);
            return;
        }
        if (!ready) {
            pending = text;
            return;
        }
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }

    public void stop() {
        pending = null;
        if (tts != null && ready) {
            tts.stop();
        }
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            tts = null;
            pending = null;
            return;
        }
        tts.setLanguage(Locale.getDefault());
        ready = true;
        if (pending != null) {
            String text = pending;
            pending = null;
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        }
    }
}
