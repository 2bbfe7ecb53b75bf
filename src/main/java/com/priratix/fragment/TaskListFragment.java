/*
 * Shows the play-task list held by TaskRepository and routes taps either to an offerwall SDK or to
 * a task screen opened for result with request code 6794. A finished task can trigger a
 * bonus-video prompt, and either answer to that prompt starts an ad waterfall. The waterfall
 * itself is built when the task is opened, through a handler post. The same handler runs a delayed
 * GIF auto-start, scheduled on resume and on base detach and cancelled on pause and on base
 * attach. Pull-to-refresh, local broadcasts and ad callbacks all lead back to fetching tasks from
 * the repository or reloading them.
 */
package com.priratix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.parse.ParseUser;
import com.priratix.BaseApplication;
import com.priratix.PriratixApplication;
import com.priratix.activity.CactusmediaActivity;
import com.priratix.activity.ClicksmobActivity;
import com.priratix.activity.MainActivity;
import com.priratix.activity.QuickTaskActivity;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.activity.TrendingGIFsActivity;
import com.priratix.activity.YouTubeVideoActivity;
import com.priratix.adapter.PlayTaskAdapter;
import com.priratix.data.TaskRepository;
import com.priratix.callback.AdEventListener;
import com.priratix.callback.ListCallback;
import com.priratix.model.BaseTask;
import com.priratix.model.OfferwallTask;
import com.priratix.model.ParseUserProxy;
import com.priratix.model.PlayTask;
import com.priratix.offerwall.video.AdWaterfall;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.DialogHelper;
import com.priratix.util.AppPreferences;

import eu.erikw.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskListFragment extends BalanceFragment implements
		AdapterView.OnItemClickListener,
		com.peanutlabs.plsdk.IRewardsCenterEventsHandler,
		AdEventListener,
		FragmentCallback,
        PullToRefreshListView.OnRefreshListener {

    private LinearLayout mainLayout;

    private RelativeLayout topBar;

    /**
     * Hidden by hideProgress once ad content starts or finishes.
     */
    ProgressBar progressBar;

    private PullToRefreshListView taskList;
	
	private PlayTaskAdapter playTaskAdapter;
	
	/**
	 * Created lazily by initAdWaterfall when a non-offerwall task is opened, and started after the
	 * bonus prompt. It is destroyed and set to null in onDestroyView and onBaseAttached, so the
	 * next task opening builds a fresh one.
	 */
	private AdWaterfall adWaterfall;

    /**
     * Both SDK handles are created in loadPlayTasks only when the loaded list holds a task for
     * that offerwall. The lifecycle calls in onResume and onPause use them only when they are
     * non-null.
     */
    private com.supersonicads.sdk.SSAPublisher supersonicHandle;
    private com.nativex.monetization.listeners.SessionListener nativeXListener;
    /**
     * Holds the last opened non-offerwall task. onActivityResult uses a non-null value as the
     * condition for logging a completion and showing the bonus prompt.
     */
    private BaseTask pendingTask = null;

    /**
     * Mirrors setUserVisibleHint. autoStartRunnable reads it when it fires, so a timer that ends
     * while the page is hidden does nothing.
     */
    private boolean userVisible;

    @Override
    public void onRewardsCenterOpened() {
    }

    @Override
    public void onRewardsCenterClosed() {
    }

    @Override
    public void onRefresh() {
        // Every path through refreshTasks must end the pull-to-refresh spinner. The offline path
        // does this directly, and the online path does it in both fetchTasks callbacks.
        refreshTasks();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.userVisible = isVisibleToUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_base_tasks, container, false);
        mainLayout = (LinearLayout) root.findViewById(R.id.main_layout);
        topBar = (RelativeLayout) root.findViewById(R.id.top_bar);
        progressBar = (ProgressBar) root.findViewById(R.id.header_progress_bar);
        taskList = (PullToRefreshListView) root.findViewById(R.id.base_tasks_task_list);
        taskList.setOnRefreshListener(this);
        taskList.setOnItemClickListener(this);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showTitle(getString(R.string.play_title));
		updateBalance();
        // Shows the cached tasks, or starts a fetch when the repository is empty.
        loadPlayTasks();

		IntentFilter filter = new IntentFilter();
        filter.addAction("com.priratix.LOGIN_STATUS_CHANGED");
		filter.addAction("com.priratix.UPDATED_TASKS");
		// Paired with the unregister in onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Paired with cancelAutoStart in onPause, so the countdown restarts from zero each time
        // the fragment resumes.
        scheduleAutoStart();

        if (supersonicHandle != null) {
            try {
                supersonicHandle.onResume(getActivity());
            } catch (NullPointerException e) {
                Logger.e(e);
            }
        }
        
        if (nativeXListener != null) {
            String userId = this.getUserObjectId();
            // A NativeX session needs a user id, so none is created while logged out.
            if (userId != null) {
                com.nativex.monetization.MonetizationManager.createSession(getActivity().getApplicationContext(), getString(R.string.nativex_application_id), userId, nativeXListener);
            }
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
        cancelAutoStart();
        if (supersonicHandle != null) {
            try {
                supersonicHandle.onPause(getActivity());
            } catch (NullPointerException e) {
                Logger.e(e);
            }
        }
	}

    private void scheduleAutoStart() {
        int gifAutoStartSeconds = TaskRepository.getInstance().getMobileConfig().getGifAutoStartSeconds();
        // The configured seconds become a millisecond delay, for example 5 becomes 5000 ms. A
        // value of zero or less, or having no network, schedules nothing.
        if (PriratixApplication.isNetworkConnected() && gifAutoStartSeconds > 0) {
            handler.postDelayed(autoStartRunnable, gifAutoStartSeconds * 1000);
        }
    }

    private void cancelAutoStart() {
        // Removes every pending post of this runnable, whichever method scheduled it.
        handler.removeCallbacks(autoStartRunnable);
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(adWaterfall != null) {
			adWaterfall.destroy();
			adWaterfall = null;
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled. Request code 6794 is the code used when a task is
        // opened below. Its EXTRA_TASK_OVERVIEW_CODE defaults to 0, which matches neither inner
        // case, so such a result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8564:
                    Logger.d("Login success");
                    refreshTasks();
                    break;
                case 6794:
                    if(data != null) {
                        int taskStatus = data.getIntExtra("EXTRA_TASK_OVERVIEW_CODE", 0);
                        switch(taskStatus) {
                            case 6548:
                                this.refreshAccount();
                                // The prompt appears only when a task was opened from this list.
                                // Its click and cancel listeners both lead to
                                // startPostTaskWaterfall.
                                if (pendingTask != null) {
                                    Answers.getInstance().logCustom(new CustomEvent("Completed Play Task").putCustomAttribute("Title", pendingTask.getTitle()));
                                    DialogHelper.getInstance().showBonusVideoPrompt(
                                            this.getActivity(), true,
                                            this.dialogClickListener,
                                            this.cancelListener);
                                }
                                break;
                            case 8372:
                                DialogHelper.getInstance().showCompleteLaterNotice(this.getActivity());
                                break;
                        }
                    }
                    break;
            }
        }
	}

	/**
	 * Cancelling the bonus prompt starts the waterfall just as a button press does.
	 */
	private final DialogInterface.OnCancelListener cancelListener
			= new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface d) {
			startPostTaskWaterfall();
		}
	};

	private final DialogInterface.OnClickListener dialogClickListener
			= new DialogInterface.OnClickListener() {
		// Starts the waterfall whichever button was pressed; the which argument is not checked.
		public void onClick(DialogInterface d, int which) {
			startPostTaskWaterfall();
		}
	};


	/**
	 * Requires adWaterfall to be non-null, as set by initAdRunnable when the task was opened.
	 */
	private void startPostTaskWaterfall() {
        Answers.getInstance().logCustom(new CustomEvent("Start Post Task Waterfall"));
		adWaterfall.start();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Offline shows a connection message, logged out opens login, and only a logged-in tap
		// reaches a task.
		if(PriratixApplication.isNetworkConnected()) {
			if (!ParseUserProxy.isUserLoggedIn()) {
				showLoginScreen();
			} else {
                // Positions outside 0 to count minus 1 are ignored before the adapter is asked for
                // an item.
                if(position < 0 || position >= playTaskAdapter.getCount()) {
                    return;
                }

				PlayTask task = playTaskAdapter.getItem(position);
                    if (task != null) {
                        // A task that carries an offerwall name is cast to OfferwallTask, so every
                        // such task must be one.
                        if (task.getOfferwallName() != null) {
                            this.launchOfferwall((OfferwallTask)task);
                        } else {
                            Answers.getInstance().logCustom(new CustomEvent("Opened Play Task").putCustomAttribute("Title", task.getTitle()));
                            // Posted rather than called, so the waterfall is built after this
                            // click handler returns while the task screen opens.
                            handler.post(initAdRunnable);
                            pendingTask = task;
                            // Quick tasks and full tasks use the same request code, so
                            // onActivityResult treats both the same way.
                            if (pendingTask.isQuickTask()) {
                                Intent i = new Intent(getActivity(), QuickTaskActivity.class);
                                i.putExtra("EXTRA_TASK_ID", task.getParseId());
                                startActivityForResult(i, 6794);
                            } else {
                                Intent i = new Intent(getActivity(), TaskOverviewActivity.class);
                                i.putExtra("EXTRA_TASK_ID", task.getParseId());
                                startActivityForResult(i, 6794);
                            }
                        }
                    } else {
                        Logger.e("Play task list selection resulted in null task.");
                }
            }
		} else {
			DialogHelper.getInstance().showMessage(getActivity(), R.string.connection_error);
		}
	}
	
	private void launchOfferwall(OfferwallTask task) {
		String offerwallName = task.getOfferwallName();
        // Watch tasks go to the YouTube screen with the offerwall name as the campaign, whatever
        // that name is. Other names pick a launcher, and unknown names show a not-found message.
        if (task.isWatchTask()) {
            startYouTubeVideo(offerwallName);
        } else {
            switch (offerwallName) {
                case "trialpay":
                    launchTrialpay();
                    break;
                case "supersonic":
                    launchSupersonic();
                    break;
                case "aarki":
                    launchAarki();
                    break;
                case "peanut":
                    launchPeanut();
                    break;
                case "nativex":
                    launchNativeX();
                    break;
                case "clicksmob":
                    launchClicksmob();
                    break;
                case "cactusmedia":
                    launchCactusMedia();
                    break;
                case "personaly":
                    launchPersonaly();
                    break;
                default:
                    showTaskNotFound();
                    break;
            }
        }
	}

    final Runnable initAdRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d("Intialize Ad Waterfall from Runnable");
            initAdWaterfall();
        }
    };

    final Runnable autoStartRunnable = new Runnable() {
        @Override
        public void run() {
            // Rechecks visibility and network at fire time, because both can change during the
            // delay.
            if (userVisible && BaseApplication.isNetworkConnected()) {
                autoStartGifs();
            } else {
                Logger.d("Skip auto start");
            }
        }
    };
    /**
     * Bound to the looper of the thread that constructs the fragment. Both runnables run there.
     */
    final Handler handler = new Handler();


    private void autoStartGifs() {
        if(PriratixApplication.isNetworkConnected()) {
            // A logged-out user is sent to login instead of the GIF screen.
            if (this.getUserObjectId() != null) {
                Logger.d("auto starting gif activity");
                Intent i = new Intent(getActivity(), TrendingGIFsActivity.class);
                i.putExtra("com.priratix.EXTRA_OFFERWALL_NAME", "watch_gifs_gone_viral");
                startActivity(i);
            } else {
                showLoginScreen();
            }
        }
    }

    private void startYouTubeVideo(String campaignId) {
        Intent i = new Intent(getActivity(), YouTubeVideoActivity.class);
        i.putExtra("com.priratix.EXTRA_OFFERWALL_NAME", campaignId);
        startActivity(i);
    }

    private void showTaskNotFound() {
        DialogHelper.getInstance().showMessage(getActivity(), "Task not found.");
    }

    private void refreshTasks() {
        // Offline, the spinner is stopped at once, because no fetch callback will arrive to stop
        // it.
        if(PriratixApplication.isNetworkConnected()) {
            fetchTasks();
            this.refreshAccount();
        } else {
            taskList.onRefreshComplete();
            DialogHelper.getInstance().showMessage(getActivity(), getString(R.string.connection_error));
        }
    }

    private void fetchTasks() {
        // Both outcomes stop the spinner. Only a non-empty result rebuilds the list, since an empty
        // one would fetch again; an error keeps the current list on screen.
        TaskRepository.getInstance().loadPlayTasks(new ListCallback() {
            @Override
            public void onSuccess(List results) {
                taskList.onRefreshComplete();
                if (results != null && !results.isEmpty()) {
                    loadPlayTasks();
                }
            }

            @Override
            public void onError(String message, int errorCode) {
                taskList.onRefreshComplete();
            }
        });
    }

    private void loadPlayTasks() {
        // Skipped while detached, because the adapter and the SDK setup need the activity.
        if (this.getActivity() != null) {
            List<PlayTask> tasks = TaskRepository.getInstance().getPlayTasks();
            // An empty repository triggers a fetch, and a fetch that finds tasks re-enters this method.
            if (tasks.size() == 0) {
                this.fetchTasks();
            } else {
                // The adapter receives the filtered list, and the loop below walks that same list,
                // so a filtered-out task sets up no SDK.
                List<PlayTask> sortedTasks = PlayTaskAdapter.filterTasks(tasks);
                playTaskAdapter = new PlayTaskAdapter(this.getActivity(), sortedTasks);
                this.taskList.setAdapter(playTaskAdapter);
                for(PlayTask task : sortedTasks) {
                    String offerwallName = task.getOfferwallName();
                    if(offerwallName == null) {
                        Logger.e("Play task list - offerwallName is null");
                        continue;
                    }

                    // Each SDK handle is created once and reused across reloads.
                    if(offerwallName.equals("supersonic")) {
                        if (supersonicHandle == null) {
                            supersonicHandle = com.supersonicads.sdk.SSAFactory.getPublisherInstance(this.getActivity());
                        }
                    } else if(offerwallName.equals("nativex")) {
                        if (nativeXListener == null) {
                            // The callback body is empty. Its existence is what lets onResume and
                            // launchNativeX create sessions.
                            nativeXListener = new com.nativex.monetization.listeners.SessionListener() {
                                @Override
                                public void createSessionCompleted(boolean success, boolean enabled, String value) {

                                }
                            };


                        }
                    } else if(offerwallName.equals("personaly")) {
                        // Unlike the handles above, this call runs on every load for each such
                        // task.
                        ly.persona.sdk.a_2.a(PriratixApplication.getAppContext(), getString(R.string.personaly_app_hash) , null);
                    }
                }

            }
        }
    }

    private void launchTrialpay() {

        String userId = getUserObjectId();
        if (userId != null) {
            String trialpayTouchPoint = this.getString(R.string.trialpay_touchpoint);
            String trialpayIntegrationCode = this.getString(R.string.trialpay_integration_code);

            com.trialpay.android.base.TrialpayManager trialPay = com.trialpay.android.base.TrialpayManager.getInstance(this.getActivity());
            // Registers the touchpoint with its integration code, then tags the user id before
            // opening that touchpoint.
            trialPay.registerVic(trialpayTouchPoint, trialpayIntegrationCode);
            trialPay.setSid(userId);
            trialPay.open(trialpayTouchPoint);
            this.logOfferwallView("Trialpay");

        } else {
            this.showLoginScreen();
        }

    }


    private void launchSupersonic() {
        String userId = this.getUserObjectId();
        if (userId != null) {
            // Created here as well, for a tap that arrives before loadPlayTasks has set up the
            // handle.
            if (supersonicHandle == null) {
                supersonicHandle = com.supersonicads.sdk.SSAFactory.getPublisherInstance(this.getActivity());
            }
            supersonicHandle.showOfferWall(this.getString(R.string.supersonic_application_key), userId, null, null);
            this.logOfferwallView("Supersonic");
        } else {
            this.showLoginScreen();
        }

    }

    private void launchAarki() {
        String userId = this.getUserObjectId();
        if(userId != null) {
            com.aarki.Aarki.registerApp(this.getActivity(), "YOUR_AARKI_CLIENT_SECURITY_KEY", userId);
            com.aarki.Aarki.showAds(getActivity(), "YOUR_AARKI_PLACEMENT_ID", null);
            this.logOfferwallView("Aarki");
        } else {
            this.showLoginScreen();
        }
    }

    private void launchPeanut() {
        String userId = this.getUserObjectId();
        if(userId != null) {
            com.peanutlabs.plsdk.PeanutLabsManager peanut = com.peanutlabs.plsdk.PeanutLabsManager.getInstance();
            peanut.setRewardsCenterEventsHandler(this);
            peanut.setApplicationId(this.getResources().getInteger(R.integer.peanut_application_id));
            peanut.setApplicationKey(this.getString(R.string.peanut_application_key));
            peanut.setEndUserId(userId);
            // Sex is sent as "1" for male and "2" otherwise. The birth date is sent only when
            // present, in MM-dd-yyyy form.
            peanut.setSex(ParseUserProxy.isGenderMale() ? "1" : "2");
            Date birthday = ParseUserProxy.getBirthDate();
            if (birthday != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                peanut.setDob(sdf.format(birthday));
            }
            peanut.openRewardsCenter(this.getActivity());
            this.logOfferwallView("Peanut");
        } else {
            this.showLoginScreen();
        }
    }

    private void launchNativeX() {
        String userId = this.getUserObjectId();
        if(userId != null) {
            // Shown until the fetch callback reports a result. Each handled branch below dismisses
            // it.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(getString(R.string.loading));
            progressDialog.show();

            com.nativex.monetization.MonetizationManager.createSession(getActivity().getApplicationContext(), getString(R.string.nativex_application_id), userId, nativeXListener);

            // Request offer wall ad.
            com.nativex.monetization.MonetizationManager.fetchAd(this.getActivity(), com.nativex.monetization.enums.NativeXAdPlacement.Main_Menu_Screen, new com.nativex.monetization.listeners.OnAdEvent() {
                @Override
                public void onEvent(com.nativex.monetization.enums.AdEvent result, String errMsg) {

                    switch (result) {
                        case FETCHED:
                        case ALREADY_FETCHED:
                            // The ad is ready, so show the offer wall at the same placement
                            progressDialog.dismiss();
                            // Fetching and showing use the same placement, so the ad fetched here
                            // is the one shown.
                            com.nativex.monetization.MonetizationManager.showReadyAd(getActivity(), com.nativex.monetization.enums.NativeXAdPlacement.Main_Menu_Screen);
                            break;
                        case NO_AD:
                        case EXPIRED:
                        case ERROR:
                            // The ad request has failed.
                            progressDialog.dismiss();
                            Toast.makeText(PriratixApplication.getAppContext(), "No Pearl Videos available now. Check back soon.", Toast.LENGTH_SHORT).show();
                            break;

                    }
                }
            });

            // Logged when the request is made, before any ad is fetched or shown.
            this.logOfferwallView("NativeX");
        } else {
            this.showLoginScreen();
        }
    }

    private void launchClicksmob() {
        if(this.getUserObjectId() != null) {
            startActivity(new Intent(this.getActivity(), ClicksmobActivity.class));
            this.logOfferwallView("ClicksMob");
        } else {
            this.showLoginScreen();
        }
    }

    private void launchCactusMedia() {
        if(this.getUserObjectId() != null) {
            startActivity(new Intent(this.getActivity(), CactusmediaActivity.class));
            this.logOfferwallView("Cactus Media");
        } else {
            this.showLoginScreen();
        }
    }

    private void launchPersonaly() {
        String userId = this.getUserObjectId();
        if (userId != null) {
            // Passes the user id, then "m" for male or "f" otherwise, then the birth date as
            // yyyy-MM-dd when one is present, and finally calls h().
            ly.persona.sdk.a_2.a().a(userId);
            ly.persona.sdk.a_2.a().b(ParseUserProxy.isGenderMale() ? "m" : "f");
            Date birthday = ParseUserProxy.getBirthDate();
            if (birthday != null) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String strBirthday = sdf.format(birthday);
                    ly.persona.sdk.a_2.a().c(strBirthday);
                } catch (ParseException e) {
                    Logger.e(e);
                }
            }

            ly.persona.sdk.a_2.h();
            this.logOfferwallView("Personaly");
        } else {
            this.showLoginScreen();
        }

    }

    private String getUserObjectId() {
		// Both the stored authorization flag and a current Parse user are needed. If either is
		// missing the result is null, which every launcher treats as logged out.
		return (AppPreferences.getInstance().isAuthorized() && ParseUser.getCurrentUser() != null) ? ParseUser.getCurrentUser().getObjectId() : null;
	}

    private void showLoginScreen() {
        ((MainActivity) getActivity()).startLogin();
    }
	
	private void logOfferwallView(String offerwallName) {
        Answers.getInstance().logCustom(new CustomEvent("Offerwall Views").putCustomAttribute("Name", offerwallName));
	}

	@Override
	public void onContentStarted(String contentName) {
		Logger.d("startDisplayContent called. (" + contentName + ")");
        // Called when ad content starts to display. It only hides the header progress bar.
        hideProgress();
	}

    @Override
    public void onAdRequested() {
        // Shows the top bar as soon as an ad is requested.
        topBar.setVisibility(View.VISIBLE);
    }

    @Override
	public void onContentFinished(String contentName, Boolean success) {
		Logger.d("finishedDisplayContent called.");
		// After any ad content ends, whether or not it succeeded, the bar and progress are reset
		// and tasks and account are refreshed.
		topBar.setVisibility(View.VISIBLE);
		hideProgress();
        this.refreshTasks();
        this.refreshAccount();
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // An updated-tasks broadcast reloads from the repository and fetches only when it
                // is empty. A login change refreshes just the balance.
                if (action.equals("com.priratix.UPDATED_TASKS")) {
                    loadPlayTasks();
                } else if (action.equals("com.priratix.LOGIN_STATUS_CHANGED")) {
                    refreshBalance();
                }
            }
        }
    };

    @Override
    public void onBaseAttached(BalanceFragment baseFragment) {
        // Stops the pending auto-start and drops the waterfall, so nothing fires from this list
        // while the other fragment is attached.
        this.cancelAutoStart();
        if (adWaterfall != null) {
            adWaterfall.destroy();
            adWaterfall = null;
        }
    }

    @Override
    public void onBaseDetached(BalanceFragment baseFragment) {
        // Undoes onBaseAttached: reloads the list and restarts the auto-start countdown.
        loadPlayTasks();
        scheduleAutoStart();
    }

    private void initAdWaterfall() {
        // Idempotent. A second call keeps the existing waterfall, and a new one is built only
        // after destroy has set the field to null.
        if(adWaterfall == null) {
            Logger.d("Initialize the ad waterfall");
            adWaterfall = new AdWaterfall(getActivity(), null, this,
                    "bonusvideoad", AdWaterfall.WaterfallType.PostTaskWithStaticAds);
            adWaterfall.initialize();
        } else {
            Logger.d("Ad waterfall already initialized");
        }
    }

}
