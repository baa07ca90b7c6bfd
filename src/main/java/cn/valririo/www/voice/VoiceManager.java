package cn.valririo.www.voice;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import app.log.Logger;

/**
 * Speaks checkout amounts with the system text-to-speech engine. One engine is created on the
 * first speak and kept unless it fails to start; text asked for before the engine is ready is
 * spoken once it is.
 */
public class VoiceManager {

    private static VoiceManager instance;

    private TextToSpeech textToSpeech;
    private boolean ready;
    private String pendingText;

    public static synchronized VoiceManager getInstance() {
        if (instance == null) {
            instance = new VoiceManager();
        }
        return instance;
    }

    public synchronized void speak(Context context, VoiceBuilder voice) {
        if (voice == null) {
            return;
        }
        String text = voice.toSpeechText();
        if (text.isEmpty()) {
            return;
        }
        if (textToSpeech == null) {
            pendingText = text;
            TextToSpeech engine = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    onEngineReady(status);
                }
            });
            // With no engine at all, onInit failed inside the constructor and cleared pendingText.
            textToSpeech = pendingText != null ? engine : null;
            return;
        }
        if (!ready) {
            pendingText = text;
            return;
        }
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    private synchronized void onEngineReady(int status) {
        if (status != TextToSpeech.SUCCESS) {
            Logger.error("VoiceManager", "text to speech init failed: " + status);
            if (textToSpeech != null) {
                textToSpeech.shutdown();
                textToSpeech = null;
            }
            pendingText = null;
            return;
        }
        textToSpeech.setLanguage(Locale.CHINA);
        ready = true;
        if (pendingText != null) {
            textToSpeech.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null, null);
            pendingText = null;
        }
    }

    public synchronized void release() {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            textToSpeech = null;
            ready = false;
        }
    }
}
