/*
 * Shows one task, looked up by the id in the launching intent, as a list with a description
 * header, expandable example photos and the questions that honor dependencies. Clicking a question
 * opens an answer screen chosen by its type. The list is rebuilt on every resume, so answers given
 * there are reflected and the submit button is enabled only once each listed question is answered.
 * Submitting goes through TaskRepository, and a daily poll first shows the current result
 * percentages. Abandoning goes through UpdateService with request code 2003, whose progress comes
 * back through AnswerResultReceiver to onReceiveResult. The order of the MergeAdapter's parts and
 * the showingMore flag together decide how onItemClick maps a position to a question.
 */
package com.priratix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.priratix.callback.ListCallback;
import com.priratix.callback.TaskSubmitCallback;
import com.priratix.adapter.ExamplePhotoAdapter;
import com.priratix.adapter.MergeAdapter;
import com.priratix.adapter.TaskQuestionAdapter;
import com.priratix.PriratixApplication;
import com.priratix.data.TaskRepository;
import com.priratix.model.BaseTask;
import com.priratix.model.TaskQuestion;
import com.priratix.network.AnswerResultReceiver;
import com.priratix.network.UpdateService;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.DialogHelper;
import com.priratix.util.LocationProvider;

import java.util.Iterator;
import java.util.List;

public class TaskDetailActivity extends BaseTopBarActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, AnswerResultReceiver.ResultListener {

    /**
     * Null when the intent has no extras or the repository has no task for the id; onResume then
     * builds no list and submit stays disabled.
     */
    private BaseTask task;
    private MergeAdapter adapter;
    private TaskQuestionAdapter questionAdapter;
    private ExamplePhotoAdapter photoAdapter;

    private Button submitButton, abandonButton;
    private ListView listView;
    private View headerView;

    private ProgressDialog progressDialog;
    private AnswerResultReceiver updateReceiver;
    /**
     * Holds this activity so the anonymous callbacks can pass it to dialogs.
     */
    private Context context;

    /**
     * URL template read from the task in bindHeader; onItemClick substitutes the user id into it.
     */
    private String examplePhotosUrl;
    /**
     * Mirrors whether the photo adapter is active; each setupList resets it to false, so an
     * expanded header collapses again after a resume.
     */
    private boolean showingMore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_task_detail);

        listView = (ListView)findViewById(R.id.task_detail_list_view);
        abandonButton = (Button)findViewById(R.id.task_detail_abandon_button);
        submitButton = (Button)findViewById(R.id.task_detail_submit_button);
        abandonButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // Stays disabled until onResume finds every listed question answered.
        submitButton.setEnabled(false);

        setTopBarTitle(getString(R.string.task_detail_title));

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            String taskId = extras.getString("EXTRA_TASK_ID");
            task = TaskRepository.getInstance().getTask(taskId);

            if(task != null) {
                Logger.d("isDailyPoll: "+task.isDailyPoll());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // One receiver is kept for the activity, so a request started before a pause reports to
        // it. Its listener is cleared in onPause, so results that arrive while paused do not
        // reach this activity.
        if (updateReceiver == null) {
            updateReceiver = new AnswerResultReceiver(new Handler());
        }
        updateReceiver.setListener(this);

        // Rebuilding the adapters here picks up answers saved by the answer screens opened from
        // this list.
        if (task != null) {
            setupList(listView);
            bindHeader();

            submitButton.setEnabled(allQuestionsAnswered());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updateReceiver.setListener(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.task_detail_abandon_button:
                DialogHelper.getInstance().showAbandonConfirm(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 2003 marks the abandon request; startUpdateService and onReceiveResult
                        // check for the same code.
                        startUpdateService(2003);
                    }
                });
                break;
            // The show-more link sits in the header; its listener is set in setupList.
            case R.id.task_detail_show_more_text_view:
                showMore();
                break;
            case R.id.task_detail_submit_button:
                // For a daily poll, the current result percentages are shown before submitting.
                // A failed fetch or any exception while building them falls through to a plain
                // submit.
                if(task.isDailyPoll()) {
                    TaskRepository.getInstance().fetchPollResults(task, new ListCallback(){

                        @Override
                        public void onSuccess(List list) {
                            if(list != null) {
                                try{
                                    // Only the first question is used for the poll result message.
                                    final TaskQuestion question = task.getQuestions().get(0);
                                    final String message;

                                    int allAnswers = 0;
                                    // Get the total number of answers
                                    Iterator iterator = list.iterator();
                                    while(iterator.hasNext()) {
                                        Double answerCount = (Double)iterator.next();
                                        allAnswers = (int)(allAnswers + answerCount);
                                    }

                                    StringBuilder msg = new StringBuilder();
                                    // The first and last characters of the stored answers are
                                    // dropped and the rest is split on commas, e.g. "[Yes,No]"
                                    // gives "Yes" and "No"; spaces after commas stay in the
                                    // labels.
                                    String possibleAnswers[] = question.getPossibleAnswers().substring(1, question.getPossibleAnswers().length()-1 ).split("\\,");

                                    int index = 0;
                                    for(String answer: possibleAnswers) {
                                        // Counts are matched to answers by index, e.g. 5 of 10
                                        // gives 50.0. A list shorter than the answers throws and
                                        // falls through to a plain submit; a total of zero gives
                                        // NaN rather than an exception.
                                        Double percent = ((Double)list.get(index)/allAnswers) * 100;
                                        msg.append(answer);
                                        msg.append(" (");
                                        // Rounds to a whole percent, e.g. 33.33 becomes "33", so
                                        // each line reads like "No (50%)".
                                        msg.append(String.format("%.0f", percent));
                                        msg.append("%)\n");
                                        index++;
                                    }
                                    message=msg.toString();

                                    // Both confirming and cancelling the dialog submit, so it only
                                    // delays the submission.
                                    DialogHelper.getInstance().showCustomDialog(context, question.getQuestion(), message,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    submitTask();
                                                }
                                            },
                                            new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    submitTask();
                                                }
                                            });
                                } catch(Exception ex) {
                                    submitTask();
                                }
                            } else {
                                submitTask();
                            }
                        }

                        @Override
                        public void onError(String msg, int code) {
                            submitTask();
                        }
                    });
                } else {
                    submitTask();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The last known location is sent with the task. Both buttons are disabled while the request
     * runs so the task can't be submitted or abandoned twice, and both callbacks enable them
     * again.
     */
    private void submitTask() {
        Location location = LocationProvider.getInstance().getLastLocation();

        // The progress dialog is shared with onReceiveResult; whichever creates it first sets its
        // message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.submitting));
        }

        progressDialog.show();
        submitButton.setEnabled(false);
        abandonButton.setEnabled(false);

        TaskRepository.getInstance().submitTask(task, location, new TaskSubmitCallback() {

            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                submitButton.setEnabled(true);
                abandonButton.setEnabled(true);
                // RESULT_OK tells the calling screen the task was submitted before this one
                // closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String message, int code) {
                progressDialog.dismiss();
                submitButton.setEnabled(true);
                abandonButton.setEnabled(true);

                // A null message shows nothing. A message equal, ignoring case, to the localized
                // too-many-rejections text opens the restricted dialog instead of the plain
                // message.
                if (message != null) {
                    if (message.equalsIgnoreCase(getString(R.string.task_detail_too_many_rejections))) {
                        DialogHelper.getInstance().showTaskRestrictedDialog(context);
                    } else {
                        DialogHelper.getInstance().showMessage(context, message);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header. When photos are shown they take positions 1 to n, where n is
        // the photo count, and questions follow them; otherwise questions start at position 1.
        if (showingMore && task.getExamplePhotos() != null && position > 0 && position <= task.getExamplePhotos().size()) {
            // Example photos are shown and one of them was clicked
            if (examplePhotosUrl != null) {
                String loadUrl = examplePhotosUrl;
                if (ParseUser.getCurrentUser() != null) {
                    // The placeholder has no regex metacharacters, so replaceAll matches it
                    // literally; without a signed-in user the URL is loaded unchanged.
                    loadUrl = examplePhotosUrl.replaceAll("%USERID%",
                            ParseUser.getCurrentUser().getObjectId()).trim();
                }

                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("EXTRA_WEB_VIEW_PAGE_TYPE", 8347223);
                intent.putExtra("EXTRA_WEB_VIEW_URL", loadUrl);
                startActivity(intent);
            }
        } else {
            // Calculate QUESTIONS position
            int questionPosition = 0;
            // E.g. with the photos hidden, position 1 is question 0; with 3 photos shown, position
            // 4 is question 0.
            if (!showingMore && position > 0 && position <= questionAdapter.getCount()) {
                // Only questions adapter is shown
                questionPosition = position - 1;
            } else if (task.getExamplePhotos() != null) {
                // All adapters are shown
                questionPosition = position - task.getExamplePhotos().size() - 1;
            }

            TaskQuestion question = questionAdapter.getItem(questionPosition);
            String questionId = question.getQuestionId();
            String taskId = task.getParseId();
            String questionType = question.getType();

            // Check if question and task are valid before starting activity
            if (questionId != null && questionType != null && taskId != null) {
                // An unknown question type gives no class, and the click does nothing.
                Class targetActivity = BaseAnswerActivity.getActivityClass(questionType);
                if (targetActivity != null) {
                    Intent intent = new Intent(this, targetActivity);
                    intent.putExtra("EXTRA_QUESTION_ID", questionId);
                    intent.putExtra("EXTRA_TASK_ID", taskId);

                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The request code echoed back by the service tells an abandon result apart from other
        // requests.
        int requestCode = resultData.getInt("request_code");
        switch (resultCode) {
            case 1:
                // Task started loading
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.loading));
                }

                progressDialog.show();
                break;
            case 2:
                // Task error
                progressDialog.dismiss();

                // Only the abandon request re-enables its button; other request codes leave the
                // buttons unchanged.
                if (requestCode == 2003) {
                    abandonButton.setEnabled(true);
                }
                break;
            case 3:
                // Task completed
                progressDialog.dismiss();

                if (requestCode == 2003) {
                    abandonButton.setEnabled(true);
                    // Sends a badge increment of -1, then closes the screen without setting a
                    // result.
                    broadcastBadge(-1);

                    finish();
                }
                break;
        }
    }

    /**
     * Builds a new MergeAdapter with new header, photo and question adapters on each call.
     * getExamplePhotos must not return null here, because toArray is called on it.
     */
    private void setupList(ListView listView) {
        adapter = new MergeAdapter();

        headerView = getLayoutInflater().inflate(R.layout.header_list_item_task_detail, null);

        List<String> examplePhotoUrls = task.getExamplePhotos();
        String[] photoUrls = examplePhotoUrls.toArray(new String[examplePhotoUrls.size()]);
        photoAdapter = new ExamplePhotoAdapter(this, photoUrls, ExamplePhotoAdapter.ExamplePhotoMode.TASK_DETAIL);

        // The same dependency-honoring list is checked by allQuestionsAnswered, so the enabled
        // state of submit matches what is listed.
        List<TaskQuestion> questionsWithoutDependants = task.getQuestionsThatHonorDependencies();
        questionAdapter = new TaskQuestionAdapter(this, questionsWithoutDependants);

        if( headerView != null ) {
            TextView viewMore = (TextView)headerView.findViewById(R.id.task_detail_show_more_text_view);
            viewMore.setOnClickListener(this);
        }

        // This order fixes the positions onItemClick relies on. The photo adapter starts inactive,
        // and showingMore with it, so it takes no positions until showMore.
        adapter.addView(headerView);
        adapter.addAdapter(photoAdapter);
        adapter.setActive(photoAdapter, false);
        showingMore = false;
        adapter.addAdapter(questionAdapter);

        listView.setAdapter(adapter);
    }

    /**
     * Must run after setupList, because it reads the headerView inflated there. It also caches the
     * photo URL template for onItemClick. A null description leaves the layout's default text.
     */
    private void bindHeader() {
        TextView summaryTextView = (TextView)headerView.findViewById(R.id.task_detail_summury_text_view);
        String summaryText = task.getDescription();
        examplePhotosUrl = task.getExamplePhotosUrl();
        if (summaryText != null) {
            summaryTextView.setText(summaryText);
        }
    }

    /**
     * Expands the summary to its full length and activates the photo adapter, which inserts the
     * photo rows right after the header. Setting showingMore makes onItemClick shift question
     * positions by the photo count. The photo label and rounded header background appear only when
     * there is at least one photo.
     */
    private void showMore() {
        TextView showMoreTextView = (TextView)headerView.findViewById(R.id.task_detail_show_more_text_view);
        TextView examplePhotoTextView = (TextView)headerView.findViewById(R.id.task_detail_example_photo_text_view);
        TextView summaryView = (TextView)headerView.findViewById(R.id.task_detail_summury_text_view);
        LinearLayout headerRootLayout = (LinearLayout)headerView.findViewById(R.id.task_detail_header_root_layout);

        showMoreTextView.setVisibility(View.GONE);
        summaryView.setMaxLines(Integer.MAX_VALUE);
        summaryView.setEllipsize(null);
        adapter.setActive(photoAdapter, true);

        if (task.getExamplePhotos() != null && task.getExamplePhotos().size() != 0) {
            examplePhotoTextView.setVisibility(View.VISIBLE);
            headerRootLayout.setBackgroundResource(R.drawable.round_top);
        }

        showingMore = true;
    }

    private void startUpdateService(int requestCode) {
        // The abandon request starts even without a network connection; any other request needs
        // one, and otherwise a connection error is shown.
        if (PriratixApplication.isNetworkConnected() || requestCode == 2003) {
            Intent intent = new Intent(Intent.ACTION_SYNC, null, this, UpdateService.class);

            // The same receiver persists across pauses, so the service's results reach whatever
            // listener onResume last set.
            intent.putExtra("extra_receiver", updateReceiver);
            intent.putExtra("request_code", requestCode);
            if (task != null) {
                intent.putExtra("EXTRA_TASK_ID", task.getParseId());
            }

            startService(intent);

            if (requestCode == 2003) {
                // Stays disabled until onReceiveResult reports an error or completion for this
                // request.
                abandonButton.setEnabled(false);
            }
        } else {
            DialogHelper.getInstance().showMessage(this, R.string.connection_error);
        }
    }

    /**
     * Returns true for an empty list, so a task with no listed questions can be submitted right
     * away.
     */
    private boolean allQuestionsAnswered() {

        for (TaskQuestion question : task.getQuestionsThatHonorDependencies()) {
            if (!question.isAnswered()) {
                return false;
            }
        }

        return true;
    }
    /**
     * A local broadcast, delivered only to receivers registered with LocalBroadcastManager in this
     * app.
     */
    private void broadcastBadge(int count) {
        final Intent badgeIntent = new Intent();
        badgeIntent.setAction("com.priratix.MY_TASK_BADGE");
        badgeIntent.putExtra("EXTRA_BADGE_INCREMENT", count);
        LocalBroadcastManager.getInstance(this).sendBroadcast(badgeIntent);
    }
}
