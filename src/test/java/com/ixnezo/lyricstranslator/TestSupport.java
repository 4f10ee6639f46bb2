/*
 * Helpers that let the tests act as the Android system would while the app does its work on other
 * threads. Messages posted to the main looper are delivered on demand while a condition is polled,
 * started activities are opened from their intents, and clicks are handed straight to text spans.
 */
package com.ixnezo.lyricstranslator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/** Test helper: drives the main looper while the app's worker threads and the stand-in server work. */
public final class TestSupport {

    private TestSupport() {}

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Robolectric's main looper does not run by itself, so idle() delivers whatever the
            // worker threads posted before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition met on the last pass
            // still succeeds. With 20 ms sleeps, the wait polls about a thousand times.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of letting the loop go on.
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the activity that the given one started last, as the system would, and checks its class. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the activity from the exact started intent, keeping every extra the caller put on
        // it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Taps a word of the display's lyrics: the ClickableSpan over it gets the click, as LinkMovementMethod hands it on. */
    public static void tapWord(Activity display, String word) {
        TextView box = display.findViewById(R.id.lyricsBox);
        Spannable text = (Spannable) box.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Compares the whole span text exactly, so a word inside a longer span, or one with
            // different case, is not found. The first matching span gets the click.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
                span.onClick(box);
                return;
            }
        }
        throw new AssertionError("no span on " + word);
    }

    /** Writes frames silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each). */
    public static void writeSilentMp3(OutputStream out, int frames) throws IOException {
        // Only the first three header bytes are set; the rest of each 417-byte frame stays zero
        // from array creation, and the same array is written frames times.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        for (int i = 0; i < frames; i++) out.write(frame);
    }
}
