/*
 * Makes no assertions: it prints the activity title, then walks the decor view depth-first,
 * writing one line per visible view with its class, its resource entry name and its text, indented
 * two spaces per level.
 */
package com.quanezo.redial;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn test -Dtest=StartApp): launches MainActivity under Robolectric
 * as the launcher would and prints the views the dial screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppDriver.resetPublicParam();
        MainActivity activity = AppDriver.start();
        System.out.println(activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // isShown is false whenever the view or any ancestor is hidden, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Only ids whose top byte is 0x7f, such as 0x7f0a0012, are looked up by name; NO_ID (-1)
        // fails the first test, and framework ids fail the second.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
