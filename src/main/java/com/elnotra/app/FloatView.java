/*
 * A RelativeLayout wrapping one button that both drags and starts voice lookup: touches that stay
 * within the touch slop fall through to the button's click, longer ones move the whole view and
 * save its spot. A SpeechRecognizer made on first use reports to VoiceListener, which matches the
 * heard phrases against the float remote names and opens the floating remote at the match's
 * 1-based position. hide cancels a running recognition, and destroy also frees the recognizer, so
 * the next startListening builds a new one.
 */
package com.elnotra.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnotra.db.DbManager;
import com.elnotra.entity.FloatLayout;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.UserDataManager;
import com.elnotra.util.VariableManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating voice button of the Remote tab. Its button (R.id.float_id) gets the screen's click
 * listener, which asks for the microphone and then calls startListening. The user says the name
 * of one of the floating remotes (UserDataManager's float remote ids); the floating remote
 * (RemoteDialogActivity) then opens on that remote's page. Without speech recognition on the
 * phone the floating remote opens on its first page.
 * <p>
 * The button can be dragged; where it was left is kept with VariableManager.saveFloatViewLayout.
 */
public class FloatView extends RelativeLayout {

    /**
     * Shows whether recognition is running through its label, and is the touch target for
     * dragging.
     */
    private Button button;
    /**
     * Made on the first startListening and reused after that; null again after destroy.
     */
    private SpeechRecognizer recognizer;
    /**
     * True from startListening until a result, an error or hide; hide cancels the recognizer only
     * while this is set.
     */
    private boolean listening;

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; raw values are used because the view
     * moves under the finger, which would shift view-relative ones.
     */
    private float downX;
    private float downY;
    /**
     * Position of this view at ACTION_DOWN, to which the finger's offset is added.
     */
    private float startX;
    private float startY;
    /**
     * Set once the finger has moved past the touch slop; stays set until the finger lifts.
     */
    private boolean dragging;

    public FloatView(Context context) {
        super(context);
        button = new Button(context);
        // The fixed id lets the screen find this button and attach its click listener.
        button.setId(R.id.float_id);
        button.setText(R.string.float_view_voice);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // onButtonTouch runs first; when it returns false the button's own click handling still
        // runs.
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onButtonTouch(event);
            }
        });
    }

    /**
     * Listens for the name of a floating remote.
     */
    public void startListening() {
        if (!SpeechRecognizer.isRecognitionAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.float_view_voice_unavailable, Toast.LENGTH_SHORT).show();
            // Index 0 becomes POSITION 1 in openFloatRemote.
            openFloatRemote(0);
            return;
        }
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
            recognizer.setRecognitionListener(new VoiceListener());
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Up to five candidate phrases come back, and findSpokenRemote tries each of them.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        recognizer.startListening(intent);
        listening = true;
        button.setText(R.string.float_view_listening);
    }

    /**
     * Stops listening, when the page is left.
     */
    public void hide() {
        if (listening && recognizer != null) {
            recognizer.cancel();
        }
        listening = false;
        button.setText(R.string.float_view_voice);
    }

    public void destroy() {
        hide();
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so it runs after layout, when this view's and the parent's sizes are known; right
        // after attach they can still be 0.
        post(new Runnable() {
            @Override
            public void run() {
                placeButton();
            }
        });
    }

    /**
     * Where it was left, else at the bottom right of its parent.
     */
    private void placeButton() {
        FloatLayout layout = VariableManager.getInstance().getFloatViewLayout();
        if (layout != null) {
            // The saved spot is used as it is, even if the parent now has a different size.
            setX(layout.getX());
            setY(layout.getY());
        } else if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            // Clamped at 0 so a parent smaller than the view keeps it on screen. Example: a 1080
            // by 1920 parent and a 200 by 150 view give x 880 and y 1620, one view height above
            // the bottom.
            setX(Math.max(0, parent.getWidth() - getWidth()));
            setY(Math.max(0, parent.getHeight() - 2 * getHeight()));
        }
    }

    private boolean onButtonTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                // Returning false lets the button take the down event, so it stays clickable if no
                // drag follows.
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Example: with a slop of 8, dx 5 stays a tap, while dx -40 from startX 500 drags
                // the view to x 460.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    dragging = true;
                    setX(startX + dx);
                    setY(startY + dy);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The button saw the down event and shows pressed; clearing it avoids a stuck
                    // pressed look after a drag.
                    button.setPressed(false);
                    VariableManager.getInstance().saveFloatViewLayout(new FloatLayout((int) getX(), (int) getY()));
                    // Consuming the up keeps a drag from also counting as a click that would start
                    // listening.
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * The floating remote on the page of the remote at index in the float remote list.
     */
    private void openFloatRemote(int index) {
        Intent intent = new Intent();
        intent.setClassName(getContext(), "com.ixtetro.icontrol.RemoteDialogActivity");
        // POSITION is 1-based: list index 0 opens page 1.
        intent.putExtra("POSITION", index + 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * The index in the float remote list of the first remote whose name is in a heard phrase; -1
     * when none is.
     */
    private int findSpokenRemote(List<String> phrases) {
        List<String> ids = UserDataManager.getInstance().getFloatRemoteIds();
        if (ids == null || phrases == null) {
            return -1;
        }
        // Phrases are tried in the recognizer's order and, within each phrase, remotes in list
        // order, so the first phrase that names any remote decides.
        for (String phrase : phrases) {
            // Spaces are dropped and case is folded on both sides, so "Living Room TV please"
            // matches a remote named "living room tv".
            String heard = phrase.replace(" ", "").toLowerCase();
            for (int i = 0; i < ids.size(); i++) {
                Remote remote = RemoteManager.getInstance().findRemote(ids.get(i));
                // Ids with no known remote are skipped but keep their index, so the result still
                // lines up with the float list.
                if (remote == null) {
                    continue;
                }
                String name = DbManager.getInstance().getRemoteName(remote);
                // A remote without a name is skipped so that it cannot match every phrase.
                if (name != null && name.length() > 0 && heard.contains(name.replace(" ", "").toLowerCase())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private class VoiceListener implements RecognitionListener {

        @Override
        public void onResults(Bundle results) {
            // Recognition is over either way, so the label goes back before the match is checked.
            listening = false;
            button.setText(R.string.float_view_voice);
            ArrayList<String> phrases = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            int index = findSpokenRemote(phrases);
            if (index < 0) {
                Toast.makeText(getContext(), R.string.float_view_not_understood, Toast.LENGTH_SHORT).show();
                return;
            }
            openFloatRemote(index);
        }

        @Override
        public void onError(int error) {
            listening = false;
            button.setText(R.string.float_view_voice);
            Toast.makeText(getContext(), R.string.float_view_not_understood, Toast.LENGTH_SHORT).show();
        }

        /**
         * Only the final result or an error ends a recognition here; the remaining callbacks do
         * nothing.
         */
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
