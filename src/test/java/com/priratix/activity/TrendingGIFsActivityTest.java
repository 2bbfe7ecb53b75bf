/*
 * Checks TrendingGIFsActivity's loop of ads, a GIF and a text screen, and that each ad raises the
 * user's balance on the server. serverBalance registers a status listener on TaskRepository, waits
 * for the next account refresh and then reads the balance through ParseUserProxy.
 * idleUntilCredited repeats that read until the balance is above a given value. The test advances
 * the main looper's clock to move the activity from the GIF to the text screen and then on to the
 * next ad.
 */
package com.priratix.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.priratix.TestUtil;
import com.priratix.data.TaskRepository;
import com.priratix.model.MobileConfig;
import com.priratix.model.ParseUserProxy;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrendingGIFsActivityTest extends TestUtil {

    /** The user's balance as the server has it, fetched through the app's account refresh. */
    static double serverBalance() throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        // done is set by the first status callback after registration, so the balance read next
        // reflects that refresh.
        TaskRepository.getInstance().addStatusListener(() -> done.set(true));
        idleUntil("account refresh", done::get);
        return ParseUserProxy.getRewardsBalance();
    }

    static void idleUntilCredited(final double above) throws Exception {
        // Each check fetches the balance again. The 1e-9 margin keeps a balance equal to the old
        // one, up to double rounding, from counting as a credit.
        idleUntil("ad credited", () -> serverBalance() > above + 1e-9);
    }

    @Test
    public void adsThenGifThenTextLoopAndAdsAreCredited() throws Exception {
        MobileConfig config = fetchConfig();
        login();
        double balance = serverBalance();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrendingGIFsActivity.class);
        intent.putExtra("com.priratix.EXTRA_OFFERWALL_NAME", "watch_gifs_gone_viral");
        TrendingGIFsActivity activity = Robolectric.buildActivity(TrendingGIFsActivity.class, intent).setup().get();
        SimpleDraweeView gif = (SimpleDraweeView) activity.findViewById(R.id.ttg_activity_image_view);
        TextView text = (TextView) activity.findViewById(R.id.ttg_activity_text_view);

        // Two ads, then the first GIF with a banner under it.
        idleUntil("first GIF", () -> gif.getController() != null);
        // The drawee's controller description contains the URL of the first GIF held by the
        // repository.
        assertTrue(gif.getController().toString().contains(TaskRepository.getInstance().getGifs().get(0).getUrl()));
        // The banner under the GIF has been added as a child of this layout.
        assertTrue(((LinearLayout) activity.findViewById(R.id.task_overview_detail_layout)).getChildCount() > 0);
        idleUntilCredited(balance);
        // The credited balance becomes the baseline for the next ad.
        balance = serverBalance();

        // After the GIF's time, the text screen, then the next ad, which is credited too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(config.getGifPlaySeconds()));
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(activity.getString(R.string.well_done_acorns_earned), text.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        idleUntilCredited(balance);
    }
}
