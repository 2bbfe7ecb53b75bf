/*
 * Shows one question of a task per activity instance, and moves between questions by launching a
 * new activity for the adjacent question and then finishing itself. onCreate reads the task id,
 * question id and index from the intent and looks the task up in TaskRepository; onResume binds
 * the question and its stored answer through the subclass hooks. Pressing Next takes the answer
 * from getCurrentAnswer and records it with the repository. A NavigationTask then works out the
 * adjacent index off the main thread, and startAnswerActivity picks the subclass for that
 * question's type. Network results come back through AnswerResultReceiver, whose listener is
 * attached in onResume and detached in onPause; they drive the shared progress dialog and the
 * button states.
 */
package com.priratix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priratix.data.TaskRepository;
import com.priratix.enums.QuestionType;
import com.priratix.model.Answer;
import com.priratix.model.BaseTask;
import com.priratix.model.TaskQuestion;
import com.priratix.network.AnswerResultReceiver;
import com.priratix.rewardabletv.R;
import com.priratix.twitter.TwitterManager;
import com.priratix.util.DialogHelper;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public abstract class BaseAnswerActivity extends BaseTopBarActivity implements View.OnClickListener,
                                                                               AnswerResultReceiver.ResultListener {
    /**
     * Read from the intent with a default of 0; it is used only in onCreate, to decide whether the
     * Next button gets its text.
     */
    protected int questionIndex;
    protected Button previousButton;
    protected Button nextButton;
    /**
     * Looked up by id in the task's question map, so it stays null for an unknown id, and onResume
     * then binds nothing.
     */
    protected TaskQuestion currentQuestion;
    protected BaseTask task;
    /**
     * Recreated in each onResume with a Handler made on the main thread, so results are delivered
     * there; it is also passed to TwitterManager so auth results return here.
     */
    protected AnswerResultReceiver answerReceiver;

    /**
     * Shared by NavigationTask and onReceiveResult; null means there is no dialog to reuse, and
     * both paths create one lazily.
     */
    private ProgressDialog progressDialog;

    protected abstract int getLayoutResId();

    /**
     * Returning null makes Next do nothing: submitAnswer neither records nor navigates.
     */
    protected abstract Answer getCurrentAnswer();

    protected abstract void bindAnswer(Answer answer);

    protected abstract void bindQuestion(TaskQuestion question);

    /**
     * No-op hook for subclasses, called when request 1016 finishes, with the bundle's duplicate
     * flag (false when absent).
     */
    protected void onPossibleDuplicate(boolean isDuplicate) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the button lookups and before setTopBarTitle, which finds
        // the top bar views in this layout.
        setContentView(getLayoutResId());

        previousButton = (Button) findViewById(R.id.answer_previous_button);
        nextButton = (Button) findViewById(R.id.answer_next_button);

        // A layout may leave out either button, so each use of them is null-checked.
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
            previousButton.setText(R.string.answer_previous);
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        setTopBarTitle(getString(R.string.task_detail_title));

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String questionId = extras.getString("EXTRA_QUESTION_ID");
            String taskId = extras.getString("EXTRA_TASK_ID");

            questionIndex = extras.getInt("EXTRA_QUESTION_INDEX", 0);

            task = TaskRepository.getInstance().getTask(taskId);
            if (task != null) {
                Map<String, TaskQuestion> questionMap = task.getQuestionMap();
                currentQuestion = questionMap.get(questionId);

                List<TaskQuestion> questionList = task.getQuestionsThatHonorDependencies();
                // The Next text is set only when the index is inside the filtered list: index 2 of
                // 5 questions gets it, index 5 keeps the layout's text.
                if (questionList != null && questionIndex < questionList.size()) {
                    if (nextButton != null) {
                        nextButton.setText(R.string.answer_next);
                    }
                }
            }
        }

        // The task is null when there are no extras or the repository does not know the id; the
        // activity closes instead of showing an empty question.
        if (task == null) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        answerReceiver = new AnswerResultReceiver(new Handler());
        answerReceiver.setListener(this);

        if (currentQuestion != null) {
            bindQuestion(currentQuestion);
            bindAnswer(currentQuestion.getAnswer());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Detaching stops results that arrive while paused from touching dialogs or views.
        answerReceiver.setListener(null);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous question rather than just closing; the Previous button takes
        // the same path.
        new NavigationTask(-1).execute();
    }

    /**
     * Helper for subclasses: textView must be non-null, while imageView may be null for layouts
     * without a photo.
     */
    protected void populateQuestionViews(TaskQuestion currentQuestion, TextView textView, ImageView imageView) {
        if (currentQuestion.getQuestion() != null) {
            textView.setText(currentQuestion.getQuestion());
        }

        if (currentQuestion.getPhoto() != null && imageView != null) {
            Picasso.with(this).load(currentQuestion.getPhoto()).into(imageView);
        }

    }

    /**
     * Returns the index of the previous question (direction -1) or of the next question whose
     * dependency is satisfied, or -1 if there is none.
     */
    public int getAdjacentQuestionIndex(int direction) {
        TaskQuestion adjacentQuestion = null;
        // indexOf uses equals, so a question missing from the list gives -1; going forward then
        // scans from position 0, and going back finds nothing.
        List<TaskQuestion> questionList = task.getQuestionsThatHonorDependencies();
        int index = questionList.indexOf(currentQuestion);

        if (direction == -1) {
            // Going backwards takes the item just before the current one without checking its
            // dependency.
            if (index > 0) {
                adjacentQuestion = questionList.get(index - 1);
            }
        } else {
            int count = questionList.size();
            Map<String, TaskQuestion> questionMap = task.getQuestionMap();

            // Forward scan: with list [A,B,C] and current A, B is skipped if its dependency
            // question's answer is not among B's appropriate answers, so the result is 2 (C has no
            // dependency).
            for (int i = index + 1; i < count; i++) {
                TaskQuestion question = questionList.get(i);
                if (question.getDependencyQuestionID() == null) {
                    adjacentQuestion = question;
                    break;
                }
                else {
                    // The dependency question must be in the map and must have an Answer, because
                    // both are dereferenced here.
                    String dependencyAnswer = questionMap.get(question.getDependencyQuestionID()).getAnswer()
                                                                                           .getDependencyAnswer();
                    if (dependencyAnswer != null && question.getDependencyAppropriateAnswers().contains(dependencyAnswer)) {
                        adjacentQuestion = question;
                        break;
                    }
                }
            }
        }

        // The chosen question is turned back into its position in the dependency-filtered list.
        return adjacentQuestion != null ? questionList.indexOf(adjacentQuestion) : -1;
    }

    /**
     * Only ids and the index are passed, and the new activity fetches the task again from
     * TaskRepository. For a type with no activity class nothing happens, and this screen stays
     * open.
     */
    public void startAnswerActivity(TaskQuestion question, int index) {
        String type = question.getType();
        Class activityClass = getActivityClass(type);

        if (activityClass != null) {
            Intent intent = new Intent(this, activityClass);
            intent.putExtra("EXTRA_QUESTION_ID", question.getQuestionId());
            intent.putExtra("EXTRA_TASK_ID", task.getParseId());
            intent.putExtra("EXTRA_QUESTION_INDEX", index);

            startActivity(intent);
            // The dialog is dismissed before finish so it does not outlive this activity's window.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.answer_next_button:
                submitAnswer();
                break;
            case R.id.answer_previous_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void submitAnswer() {
        Answer answer = getCurrentAnswer();
        if (answer != null) {

            // The repository is notified before navigating, with a separate call for location
            // tasks.
            if (task.hasLocation()) {
                TaskRepository.getInstance().onLocationTaskAnswered();
            } else {
                TaskRepository.getInstance().onTaskAnswered();
            }
            new NavigationTask(1).execute();
            // Disabling Next blocks a second submit; onReceiveResult turns it back on after a
            // failed or finished request.
            if (nextButton != null) {
                nextButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Selects the branch in case 3; getInt gives 0 when the key is absent, which falls to the
        // default branch.
        int requestCode = resultData.getInt("request_code");

        // 1: request started, 2: request failed, 3: request finished
        switch (resultCode) {
            case 1:
                // A single dialog is created and reused for later requests until something clears
                // the field.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    if (currentQuestion != null && currentQuestion.getType() != null) {
                        QuestionType.fromString(currentQuestion.getType());
                        progressDialog.setMessage(getString(R.string.loading));
                    }
                }

                // Showing a dialog on a finishing activity is avoided.
                if (!isFinishing()) {
                    progressDialog.show();
                }
                break;

            case 2:
                if (!isFinishing()) {
                    progressDialog.dismiss();

                    if (previousButton != null) {
                        previousButton.setEnabled(true);
                    }
                    if (nextButton != null) {
                        nextButton.setEnabled(true);
                    }
                }

                // A message dialog appears only when the bundle carries an error text. A missing
                // Twitter code reads as 0, which keeps that text.
                String error = resultData.getString("error_message");
                int twitterErrorCode = resultData.getInt("EXTRA_TWITTER_ERROR_CODE");
                if (error != null) {
                    // Twitter API error codes
                    switch (twitterErrorCode) {
                        case 187:
                            error = getString(R.string.answer_twitter_duplicate_error);
                            break;

                        case 186:
                            error = getString(R.string.answer_twitter_oversymbol_error);
                            break;

                        default:
                            break;
                    }

                    DialogHelper.getInstance().showMessage(this, error);
                }

                break;

            // Each finished branch dismisses the dialog. An unmatched request code closes the
            // activity, and both buttons are turned back on afterwards.
            case 3:
                switch (requestCode) {
                    case 1014:
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }

                        String parsePhotoId = resultData.getString("EXTRA_PARSE_PHOTO_ID");
                        if (parsePhotoId != null) {
                            // Request 1014 stores the uploaded photo's id on the current
                            // question's answer.
                            currentQuestion.getAnswer().setPhotoAttachmentParseId(parsePhotoId);
                        }
                        break;

                    case 1015:
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }
                        break;

                    case 1016:
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }
                        boolean isDuplicate = resultData.getBoolean("EXTRA_POSSIBLE_DUPLICATE", false);
                        onPossibleDuplicate(isDuplicate);
                        break;

                    case 3003:
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }
                        TwitterManager twitterManager = TwitterManager.getInstance();
                        // Request 3003 opens the Twitter auth dialog with this same receiver, so
                        // its outcome comes back through this method as 3005 or 3006.
                        twitterManager.showAuthDialog(this, answerReceiver);
                        break;

                    case 3005:
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }

                        long id = resultData.getLong("EXTRA_SOCIAL_USER_ID");
                        // An id of 0 (missing from the bundle) leaves the answer unchanged and
                        // shows no toast.
                        if (id != 0) {
                            currentQuestion.getAnswer().setUserSocialId(String.valueOf(id));
                            Toast.makeText(this,
                                           R.string.answer_twitter_success_login,
                                           Toast.LENGTH_SHORT
                                          ).show();
                        }
                        break;

                    case 3006:
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }
                        break;

                    default:
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }
                        finish();
                        break;
                }
                if (previousButton != null) {
                    previousButton.setEnabled(true);
                }
                if (nextButton != null) {
                    nextButton.setEnabled(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Direction -1 means previous and 1 means next. onPreExecute shows the dialog, doInBackground
     * computes the index, and onPostExecute either finishes (-1) or opens the adjacent question.
     */
    private class NavigationTask extends AsyncTask<Void, Void, Integer> {
        int direction;

        public NavigationTask(int direction) {
            this.direction = direction;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return getAdjacentQuestionIndex(direction);
        }

        @Override
        protected void onPostExecute(Integer index) {
            if (!isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }

            // Cleared even when the activity is finishing, so the next request builds a new
            // dialog.
            progressDialog = null;

            // -1 means there is no adjacent question: Back on the first question, or Next past the
            // last eligible one, closes this screen.
            if (index == -1) {
                finish();
            }
            else {
                TaskQuestion adjacentQuestion = task.getQuestionsThatHonorDependencies().get(index);
                startAnswerActivity(adjacentQuestion, index);
            }
        }

        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseAnswerActivity.this);
                    progressDialog.setMessage(getString(R.string.loading));
                }
                progressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Maps the type string through QuestionType.fromString to an answer activity; other types
     * return null, which startAnswerActivity treats as "do nothing".
     */
    public static Class getActivityClass(String type) {
        QuestionType responseType = QuestionType.fromString(type);
        Class aClass;

        switch (responseType) {
            case PRICE:
                aClass = PriceAnswerActivity.class;
                break;

            case NUMBER:
                aClass = NumberAnswerActivity.class;
                break;

            case STRING:
                aClass = StringAnswerActivity.class;
                break;

            case BOOLEAN:
                aClass = BooleanAnswerActivity.class;
                break;

            case CHOICE:
                aClass = ChoiceAnswerActivity.class;
                break;

            case PHOTO:
                aClass = PhotoAnswerActivity.class;
                break;

            case STOPWATCH:
                aClass = StopwatchAnswerActivity.class;
                break;

            case AB:
                aClass = ABAnswerActivity.class;
                break;

            default:
                aClass = null;
                break;
        }

        return aClass;
    }

}
