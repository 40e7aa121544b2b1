/*
 * animateText resets the index and clears the view, then posts a runnable. Each run of the
 * runnable shows one more character and reposts itself with the current delay until the whole text
 * is shown. Pending runs are removed first, so a second call restarts the animation instead of
 * interleaving with the first.
 */
package com.valdevia.vp1;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that types the text given to animateText one character at a time, the character
 * delay apart.
 */
public class Typewriter extends TextView {
    private final Handler handler = new Handler();
    private CharSequence text = "";
    private int index;
    private long characterDelay = 150;

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // The pre-increment means the first run already shows one character, and the last run
            // shows the full text.
            setText(text.subSequence(0, ++index));
            if (index < text.length()) {
                handler.postDelayed(characterAdder, characterDelay);
            }
        }
    };

    public Typewriter(Context context) {
        super(context);
    }

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        this.text = text;
        index = 0;
        setText("");
        handler.removeCallbacks(characterAdder);
        handler.postDelayed(characterAdder, characterDelay);
    }

    public void setCharacterDelay(long millis) {
        // Only posts made after this call use the new delay; a run already queued keeps its old
        // timing.
        characterDelay = millis;
    }
}
