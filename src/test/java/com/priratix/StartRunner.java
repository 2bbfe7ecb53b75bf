package com.priratix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priratix.activity.LaunchActivity;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: its name is outside surefire's test patterns, so it runs
 * only when asked for (-Dtest=StartRunner). It launches LaunchActivity, follows the screens it
 * opens until the app settles, and prints the screen reached (activity, tabs, visible texts) to
 * target/start-screen.txt.
 */
public class StartRunner extends TestUtil {

    @Test
    public void printScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        settle();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null; ) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            settle();
        }

        List<String> lines = new ArrayList<>();
        lines.add("Activity: " + activity.getClass().getName());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        if (tabs != null) {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.add(tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
            }
            lines.add("Tabs: " + String.join(" | ", titles));
        }
        lines.add("Texts:");
        texts(activity.getWindow().getDecorView(), lines);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("Dialog: " + shadowOf(dialog).getMessage());
        }

        File out = new File("target/start-screen.txt");
        try (PrintWriter writer = new PrintWriter(out, "UTF-8")) {
            for (String line : lines) {
                writer.println(line);
                System.out.println(line);
            }
        }
    }

    /** Idles until the main looper has had nothing to do for a second (20 s at most). */
    private static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            quiet = looper.isIdle() ? quiet + 1 : 0;
            looper.idleFor(Duration.ofMillis(50));
            Thread.sleep(100);
        }
    }

    private static void texts(View view, List<String> lines) {
        // Skips hidden views and those laid out off the screen (the pager's neighbouring tabs).
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }
}
