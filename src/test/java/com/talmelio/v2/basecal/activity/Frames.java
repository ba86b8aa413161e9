/*
 * Advances the Robolectric main looper's clock and draws views into an offscreen canvas, then
 * reads back the text they drew from the shadow canvas. show chains idle, draw, a longer idle, a
 * second draw and a final idle. This lets work queued for after a first draw, and time-based
 * animations, finish before a test checks the screen.
 */
package com.talmelio.v2.basecal.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;

/** Lets time pass and draws windows as the display would (Robolectric draws nothing itself). */
final class Frames {
    private Frames() {
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Two frames with time between them: what waits for the first draw runs, animations end. */
    static void show(Activity activity) {
        idle(1);
        drawn(activity.getWindow().getDecorView());
        idle(3);
        drawn(activity.getWindow().getDecorView());
        idle(1);
    }

    /** Draws the view and returns the texts drawn, separated by '|'. */
    static String drawn(View view) {
        // Sizes are clamped to at least 1 because Bitmap.createBitmap rejects a zero width or
        // height, and a view that is not laid out yet reports zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            text.append(shadow.getDrawnTextEvent(i).text).append('|');
        }
        return text.toString();
    }
}
