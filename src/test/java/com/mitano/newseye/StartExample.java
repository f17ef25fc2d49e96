package com.mitano.newseye;

import android.app.Activity;
import android.content.Intent;

import com.mitano.newseye.activity.BootActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (mvn test -Dtest=StartExample): does the host's part and no more. It
 * starts the backend stand-in, builds BootActivity and then each screen the app starts, printing
 * each screen's class and visible texts, until the app starts no more screens.
 */
public class StartExample extends AppCase {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(BootActivity.class).setup().get();
        while (screen != null) {
            System.out.println("== " + screen.getClass().getName());
            System.out.println("   " + visibleTexts(screen));
            screen = null;
            // Let the screen's timers, animations and network answers run before asking for more.
            for (int i = 0; i < 50 && screen == null; i++) {
                advance(100);
                Intent next = nextStarted();
                if (next != null) {
                    screen = follow(next);
                }
                sleep();
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
