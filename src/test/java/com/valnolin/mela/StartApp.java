/*
 * Waits for the launcher's asynchronous start, builds the MainActivity it started, and prints the
 * nav title, the web view's last loaded URL and each left-menu text. Nothing is asserted, so it
 * fails only on an exception or when await times out.
 */
package com.valnolin.mela;

import static org.robolectric.Shadows.shadowOf;

import com.valnolin.mela.ui.LauncherActivity;
import com.valnolin.mela.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start example (README): launches the app against the API stand-in and prints its main screen. */
public class StartApp extends TestSupport {

    @Test
    public void start() throws Exception {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // Passes the launcher's own intent on, so the main screen gets the same extras as on a
        // real start.
        MainActivity main = startMain(await(() -> shadowOf(launcher).getNextStartedActivity()));
        System.out.println("title: " + navTitle(main));
        System.out.println("page:  " + shadowOf(webView(main)).getLastLoadedUrl());
        for (int id : new int[]{R.id.left_menu_title, R.id.left_menu_user, R.id.left_menu_version, R.id.left_menu_upgrade, R.id.left_menu_logout}) {
            System.out.println("menu:  " + text(main, id));
        }
    }
}
