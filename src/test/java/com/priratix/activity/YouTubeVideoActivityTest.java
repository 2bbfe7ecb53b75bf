/*
 * Checks the video screen opened for a watch offerwall. open() passes the offerwall name as an
 * intent extra and builds the activity. For a known offerwall, the test waits for the first video
 * URI and compares it with the first playlist id of the matching WatchTask from TaskRepository. It
 * uses serverBalance and idleUntilCredited from TrendingGIFsActivityTest to confirm that each ad
 * shown before a video is credited. An unknown offerwall name must end in an error dialog, with
 * nothing loaded into the VideoView.
 */
package com.priratix.activity;

import android.content.Intent;
import android.widget.VideoView;

import com.priratix.TestUtil;
import com.priratix.data.TaskRepository;
import com.priratix.model.WatchTask;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import static com.priratix.activity.TrendingGIFsActivityTest.idleUntilCredited;
import static com.priratix.activity.TrendingGIFsActivityTest.serverBalance;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class YouTubeVideoActivityTest extends TestUtil {

    /**
     * Static so both tests build the screen the same way. The offerwall name in the extra decides
     * which watch task is played.
     */
    private static YouTubeVideoActivity open(String offerwallName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeVideoActivity.class);
        intent.putExtra("com.priratix.EXTRA_OFFERWALL_NAME", offerwallName);
        return Robolectric.buildActivity(YouTubeVideoActivity.class, intent).setup().get();
    }

    @Test
    public void videosPlayWithCreditedAdsBetween() throws Exception {
        login();
        // The balance is read before the first ad, so the wait below can detect a rise.
        double balance = serverBalance();
        YouTubeVideoActivity activity = open("watch_trending_videos");
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.watch_video_view));

        // An ad, credited, then the task's first video.
        idleUntil("first video", () -> video.getVideoURIString() != null);
        // Gathers the playlist ids of every watch task with this offerwall name, in task order.
        // The first video played must be index 0, and the one after completion index 1.
        List<String> videos = new ArrayList<>();
        for (WatchTask task : TaskRepository.getInstance().getWatchTasks()) {
            if (task.getOfferwallName().equals("watch_trending_videos")) {
                videos.addAll(task.getPlaylistIds());
            }
        }
        assertEquals(videos.get(0), video.getVideoURIString());
        idleUntilCredited(balance);
        // Re-read after the first credit, so the second wait looks for a new credit and not the
        // one already counted.
        balance = serverBalance();

        // When it ends, the next ad, credited too, then the next video.
        video.getOnCompletionListener().onCompletion(null);
        idleUntil("second video", () -> video.getVideoURIString().equals(videos.get(1)));
        idleUntilCredited(balance);
    }

    @Test
    public void unknownWatchTaskShowsMessage() throws Exception {
        YouTubeVideoActivity activity = open("watch_nothing_here");
        idleUntil("message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Unable to retrieve content", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No video URI was ever set, so the failed lookup kept playback from starting.
        assertEquals(null, shadowOf((VideoView) activity.findViewById(R.id.watch_video_view)).getVideoURIString());
    }
}
