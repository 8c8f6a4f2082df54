package com.valnolin.mela;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valnolin.mela.server.ApiServer;
import com.valnolin.mela.ui.LauncherActivity;
import com.valnolin.mela.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README): starts the API stand-in, launches the app and prints its main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        try {
            final LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
            Intent next = TestSupport.await(() -> shadowOf(launcher).getNextStartedActivity());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            System.out.println("title:   " + TestSupport.navTitle(main));
            System.out.println("page:    " + shadowOf(TestSupport.webView(main)).getLastLoadedUrl());
            for (int id : new int[]{R.id.left_menu_title, R.id.left_menu_user, R.id.left_menu_version,
                    R.id.left_menu_upgrade, R.id.left_menu_logout}) {
                System.out.println("menu:    " + ((TextView) main.findViewById(id)).getText());
            }
        } finally {
            server.stop();
        }
    }
}
