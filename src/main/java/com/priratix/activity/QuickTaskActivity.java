/*
 * Runs a task by sending the user through its questions and then submitting it. onCreate loads the
 * task by the id in the intent and showTaskState picks one of three screens: a load error, a
 * Resume button that reopens the first question (opened at once as well), or a Submit button when
 * every question is answered. Each onResume reloads the task from the repository so answers saved
 * by the answer screens are seen, and submits automatically once all of them are answered. A
 * successful submit of a daily poll fetches vote counts and shows percentages before finishing
 * with an OK result; a failed submit restores the task screen and shows the error.
 */
package com.priratix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priratix.callback.ListCallback;
import com.priratix.callback.TaskSubmitCallback;
import com.priratix.data.TaskRepository;
import com.priratix.model.BaseTask;
import com.priratix.model.TaskQuestion;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.DialogHelper;
import com.priratix.util.LocationProvider;

import java.util.ArrayList;
import java.util.List;

public class QuickTaskActivity extends BaseTopBarActivity {

    /**
     * These three views are filled by QuickTaskActivity_ViewBinding when ButterKnife.bind runs in
     * onCreate.
     */
    @BindView(R.id.submit_layout) LinearLayout submitLayout;

    @BindView(R.id.task_message) TextView taskMessage;

    @BindView(R.id.submit_button) Button submitButton;

    /**
     * Replaced in every onResume with a fresh copy from the repository; it can become null there
     * if the task is gone.
     */
    private BaseTask task;

    /**
     * A copy of the task's question list taken in showTaskState; Resume always opens its first
     * entry, not the first unanswered one.
     */
    private ArrayList<TaskQuestion> questions;

    /**
     * Its showing state doubles as the guard that keeps onResume from starting a second
     * submission.
     */
    private ProgressDialog progressDialog;

    private View.OnClickListener taskCompletedListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            submitTask();
        }
    };

    private View.OnClickListener resumeListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (questions != null && questions.size() > 0) {
                openQuestion(questions.get(0));
            } else {
                submitLayout.setVisibility(View.GONE);
                showLoadError();
            }
        }
    };

    /**
     * Missing extras leave task null, which showTaskState reports as a load error.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_task);

        ButterKnife.bind(this);
        setTopBarTitle(getString(R.string.task_detail_title));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String taskId = bundle.getString("EXTRA_TASK_ID");
            task = TaskRepository.getInstance().getTask(taskId);
        }

        createProgressDialog();
        showTaskState();
    }

    /**
     * Requires task to be the current repository copy, since areQuestionsAnswered reads its
     * questions.
     */
    private void showTaskState() {
        if (task != null) {

            if (!areQuestionsAnswered()) {
                questions = new ArrayList<>(task.getQuestions());

                if (questions.size() > 0) {
                    // The first question opens right away; this screen, with its Resume button, is
                    // what the user sees on coming back.
                    openQuestion(questions.get(0));
                    taskMessage.setText(R.string.task_in_progress);
                    submitButton.setText(R.string.resume_label);
                    submitButton.setOnClickListener(resumeListener);
                    submitLayout.setVisibility(View.VISIBLE);
                } else {
                    submitLayout.setVisibility(View.GONE);
                    showLoadError();
                }
            } else {
                // This branch leaves Submit visible, but the onResume that follows onCreate will
                // already submit on its own, since all questions are answered.
                Logger.e("Opened already completed task");
                taskMessage.setText(R.string.task_completed);
                submitButton.setText(R.string.submit_label);
                submitButton.setOnClickListener(taskCompletedListener);
                submitLayout.setVisibility(View.VISIBLE);
            }
        } else {
            Logger.e("Task was null");
            submitLayout.setVisibility(View.GONE);
            showLoadError();
        }
    }

    @Override protected void onResume() {
        super.onResume();

        if (task != null) {
            task = TaskRepository.getInstance().getTask(task.getParseId());

            // A submission still in flight shows the progress dialog; it is not started again.
            if (task != null && areQuestionsAnswered() && !isProgressShowing()) {
                submitLayout.setVisibility(View.GONE);
                submitTask();
            }
        }
    }

    @Override protected void onDestroy() {
        // Dismissed before the window goes away so the dialog is not left attached to a destroyed
        // activity.
        hideProgress();
        super.onDestroy();
    }

    /**
     * The answer screen class is chosen from the question type; a missing id, a missing type or a
     * type with no matching class makes this do nothing.
     */
    private void openQuestion(TaskQuestion question) {
        if (question != null) {
            String questionId = question.getQuestionId();
            String taskId = task.getParseId();
            String type = question.getType();

            if (questionId != null && type != null && taskId != null) {
                Class activityClass = BaseAnswerActivity.getActivityClass(type);

                if (activityClass != null) {
                    Intent intent = new Intent(QuickTaskActivity.this, activityClass);
                    intent.putExtra("EXTRA_QUESTION_ID", questionId);
                    intent.putExtra("EXTRA_TASK_ID", taskId);

                    startActivity(intent);
                }
            }
        } else {
            Logger.d("Unable to load null question");
        }
    }

    /**
     * Only questions that honour dependencies are checked, so an unanswered question outside that
     * set does not block submission; an empty set counts as answered.
     */
    private boolean areQuestionsAnswered() {
        for (TaskQuestion question : task.getQuestionsThatHonorDependencies()) {
            if (!question.isAnswered()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Submits with the last known location, which may be whatever the provider last stored.
     */
    private void submitTask() {
        showProgress("Submitting Completed Task...");

        LocationProvider locationProvider = LocationProvider.getInstance();
        Location location = locationProvider.getLastLocation();

        TaskRepository.getInstance().submitTask(task, location, new TaskSubmitCallback() {
            @Override public void onSuccess() {
                if (task.isDailyPoll()) {
                    TaskRepository.getInstance().fetchPollResults(task, new ListCallback() {
                        @Override public void onSuccess(List list) {
                            hideProgress();

                            try {
                                // Each vote count must be a Double; any other element throws and
                                // the catch below finishes without results. The compound
                                // assignment narrows each sum to int, so counts 2.0 and 3.0 give a
                                // total of 5.
                                int total = 0;

                                for (Object answer : list) {
                                    total += (double) answer;
                                }

                                // A zero total skips the dialog and avoids dividing by zero.
                                if (total > 0) {
                                    TaskQuestion question = task.getQuestions().get(0);

                                    StringBuilder results = new StringBuilder();

                                    // Only the first question's answers are used. Its list string
                                    // loses its first and last characters and is split on commas,
                                    // so "[Yes, No]" gives "Yes" and " No", which are trimmed when
                                    // printed. The i-th vote count must match the i-th answer; too
                                    // few counts throw and end in finishWithResult.
                                    String[] answers =
                                            question.getPossibleAnswers().substring(1,
                                                    question.getPossibleAnswers().length() - 1)
                                                    .split("\\,");

                                    for (int i = 0; i < answers.length; i++) {
                                        String possibleAnswer = answers[i];
                                        Double votesForAnswer = (double) list.get(i);
                                        // With 2 of 5 votes this gives 40.0, printed as "Yes
                                        // (40%)"; "%.0f" rounds, so 1 of 3 shows 33%.
                                        Double fractionOfVote = (votesForAnswer / total);
                                        fractionOfVote *= 100;
                                        results.append(possibleAnswer.trim());
                                        results.append(" (");
                                        results.append(String.format("%.0f", fractionOfVote));
                                        results.append("%)\n");
                                    }

                                    showPollResults(question.getQuestion(), results.toString());
                                } else {
                                    finishWithResult();
                                }
                            } catch (Exception e) {
                                Logger.e("Failed to show daily poll results: " + e.toString());
                                finishWithResult();
                            }
                        }

                        @Override public void onError(String errorMessage, int errorCode) {
                            hideProgress();
                            finishWithResult();
                        }
                    });
                } else {
                    hideProgress();
                    finishWithResult();
                }
            }

            // Hiding the progress dialog lets showTaskState bring back the Resume or Submit screen
            // that was hidden before submitting.
            @Override public void onError(String errorMessage, int errorCode) {
                hideProgress();
                showTaskState();
                showSubmitError(errorMessage);
            }
        });
    }

    /**
     * Closing the results dialog either way finishes the activity.
     */
    private void showPollResults(String question, String results) {
        DialogHelper.getInstance()
                .showCustomDialog(this, getString(R.string.poll_results_title), results,
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                finishWithResult();
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override public void onCancel(DialogInterface dialog) {
                                finishWithResult();
                            }
                        });
    }

    /**
     * Finishes with RESULT_OK and a fixed code extra for the screen that started it.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_TASK_OVERVIEW_CODE", 6548);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The only button both dismisses the dialog and finishes the activity.
     */
    private void showLoadError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Load Failed");
        builder.setMessage("Unable to retrieve the selected task. Please try again later.");
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        builder.show();
    }

    /**
     * A message equal, ignoring case, to the too-many-rejections string gets the restricted
     * dialog; any other message is shown as is, and a null message shows nothing.
     */
    private void showSubmitError(String errorMessage) {
        if (errorMessage != null) {
            if (errorMessage.equalsIgnoreCase(getString(R.string.task_detail_too_many_rejections))) {
                DialogHelper.getInstance().showTaskRestrictedDialog(this);
            } else {
                DialogHelper.getInstance().showMessage(this, errorMessage);
            }
        }
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so back cannot hide it while a submission is running and reopen the door
        // to a second submit from onResume.
        progressDialog.setCancelable(false);
    }

    /**
     * Posted to the UI thread; it does nothing when a dialog is already up or the activity is
     * finishing, and otherwise replaces the default loading text with the given message.
     */
    private void showProgress(final String message) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (!isProgressShowing() && !isFinishing()) {
                    progressDialog.setMessage(message);
                    progressDialog.show();
                }
            }
        });
    }

    private void hideProgress() {
        if (isProgressShowing()) {
            progressDialog.dismiss();
        }
    }

    private boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
