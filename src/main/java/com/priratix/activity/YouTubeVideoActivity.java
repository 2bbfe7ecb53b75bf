/*
 * Alternates video ads and playlist videos for one watch task. start finds the task's playlist and
 * starts the ad waterfall. onContentFinished, called after each ad whether or not it succeeded,
 * reports a successful ad for payback and plays the next video, and onVideoEnded counts that video
 * and either finishes or starts the next ad. The played counter and the playingVideo flag are the
 * shared state; waterfall events hop to the UI thread before touching views.
 */
package com.priratix.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.priratix.callback.AdEventListener;
import com.priratix.callback.ListCallback;
import com.priratix.callback.PaybackCallback;
import com.priratix.data.TaskRepository;
import com.priratix.model.VideoViewInfo;
import com.priratix.model.WatchTask;
import com.priratix.offerwall.video.AdWaterfall;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.DialogHelper;

import java.util.List;

/**
 * Plays the videos of the watch task named by "com.priratix.EXTRA_OFFERWALL_NAME" one after
 * another, with a video ad before each. Each watched ad is reported for payback. The screen closes
 * after the task's video limit (or, without one, after each video once).
 */
public class YouTubeVideoActivity extends BaseTopBarActivity implements AdEventListener {

    private VideoView videoView;
    private ProgressBar progressBar;
    private AdWaterfall adWaterfall;
    /**
     * The offerwall name from the intent. It selects the watch task and is the placement for the
     * ad waterfall and for each payback.
     */
    private String placement;
    private List<String> videos;
    /**
     * How many videos to play before closing; set in start.
     */
    private int videoLimit;
    /**
     * Videos played so far; the next one is videos[played % size].
     */
    private int played;
    /**
     * True from playNextVideo until the video ends or fails. onResume restarts the video view only
     * then, so it is not started while an ad is showing.
     */
    private boolean playingVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        placement = getIntent().getStringExtra("com.priratix.EXTRA_OFFERWALL_NAME");
        setTopBarTitle(getString(R.string.watch_tasks_title));

        progressBar = (ProgressBar) findViewById(R.id.header_progress_bar);
        videoView = (VideoView) findViewById(R.id.watch_video_view);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoEnded();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A failed video counts as played, so a broken entry doesn't stall the cycle.
                // Returning true tells MediaPlayer the error was handled, so the completion
                // listener is not called as well.
                Logger.e("YouTubeVideo - could not play " + videos.get(played % videos.size()));
                onVideoEnded();
                return true;
            }
        });

        // The waterfall is set up before the task is known; it is started only from start and
        // onVideoEnded.
        adWaterfall = new AdWaterfall(this, null, this, placement, AdWaterfall.AdPosition.Preroll);
        adWaterfall.initialize();

        // The repository may already hold the watch tasks. They are fetched only when no matching
        // task is held.
        WatchTask task = findTask();
        if (task != null) {
            start(task);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            TaskRepository.getInstance().fetchWatchTasks(new ListCallback<WatchTask>() {
                @Override
                public void onSuccess(List<WatchTask> list) {
                    // findTask may still return null here; start then shows a message.
                    start(findTask());
                }

                @Override
                public void onError(String message, int code) {
                    progressBar.setVisibility(View.GONE);
                    DialogHelper.getInstance().showMessage(YouTubeVideoActivity.this, message);
                }
            });
        }
    }

    private WatchTask findTask() {
        for (WatchTask task : TaskRepository.getInstance().getWatchTasks()) {
            if (task.getOfferwallName() != null && task.getOfferwallName().equals(placement)) {
                return task;
            }
        }
        return null;
    }

    private void start(WatchTask task) {
        progressBar.setVisibility(View.GONE);

        // Without a task or a non-empty playlist, the screen stays open with a message and no ad
        // is requested.
        if (task == null || task.getPlaylistIds() == null || task.getPlaylistIds().isEmpty()) {
            DialogHelper.getInstance().showMessage(this, "Unable to retrieve content");
            return;
        }

        if (task.getHeader() != null) {
            setTopBarTitle(task.getHeader());
        }
        videos = task.getPlaylistIds();
        // A limit of 0 or less means one pass over the playlist. For example, 3 videos with no
        // limit play each once, while a limit of 5 plays videos 0, 1, 2, 0, 1.
        videoLimit = task.getMaxVideoLimit() > 0 ? task.getMaxVideoLimit() : videos.size();
        adWaterfall.start();
    }

    private void playNextVideo() {
        // Ads can finish after the screen starts closing; no video is started then.
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        playingVideo = true;
        videoView.setVideoURI(Uri.parse(videos.get(played % videos.size())));
        videoView.start();
    }

    private void onVideoEnded() {
        playingVideo = false;
        played++;

        // played is counted before the check, so with videoLimit 2 the screen closes when the
        // second video ends.
        if (played >= videoLimit) {
            finish();
        } else if (!isFinishing()) {
            adWaterfall.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adWaterfall.resume();

        // The player lets go of the video when the screen is hidden; it picks it up again here.
        if (playingVideo) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        adWaterfall.release();
        super.onDestroy();
    }

    @Override
    public void onContentStarted(String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAdRequested() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onContentFinished(final String provider, Boolean success) {
        Logger.d("YouTubeVideo - contentFinished for provider: " + provider + ", success: " + success);

        // Only a successful ad is reported. The reply only goes to the log, so a failed payback
        // doesn't stop the cycle.
        if (success) {
            TaskRepository.getInstance().sendPayback(placement, provider, new PaybackCallback() {
                @Override
                public void onSuccess(VideoViewInfo info) {
                    Logger.d("YouTubeVideo - " + provider + " sent payback info successfully: " + info);
                }

                @Override
                public void onError(String message) {
                    Logger.e("YouTubeVideo - could not send payback info successfully. " + message);
                }
            });
        }

        // The next video plays whether or not the ad succeeded.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playNextVideo();
            }
        });
    }
}
