package com.zaldaren.world_wonders_free;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.StandInAdServer;
import testsupport.Idle;

/**
 * The README's start: launches MainScreen under Robolectric (the host) with the stand-in ad server
 * running, lets the 2 s splash run out and prints what the screen shows.
 */
public final class StartApp {
    public static void main(String[] args) throws Exception {
        StandInAdServer server = StandInAdServer.start();
        // The server is already running here, so the screen's ad requests during the test reach it
        // and show up in the hits printed below.
        boolean ok = JUnitCore.runClasses(Launch.class).wasSuccessful();
        for (StandInAdServer.Hit hit : server.hits()) {
            System.out.println("ad server saw: " + hit.method + " " + hit.path + (hit.query == null ? "" : "?" + hit.query));
        }
        // Clears the property only if it still holds this server's base URL.
        server.stop();
        System.exit(ok ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void showMainScreen() {
            final MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
            final View splash = screen.findViewById(R.id.splash_screen);
            Idle.until(() -> splash.getVisibility() == View.GONE);
            System.out.println("\nMainScreen after the splash shows:");
            print(screen.getWindow().getDecorView());
        }

        /**
         * This is a depth-first walk. A view that is not shown hides its whole subtree, because
         * isShown() is false for every descendant as well, so returning early skips nothing that
         * could print.
         */
        private static void print(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof ImageButton) {
                System.out.println("  [image button] " + view.getContentDescription());
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
