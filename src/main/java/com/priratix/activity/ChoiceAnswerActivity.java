/*
 * Presents a question whose answer is chosen from a list of options, with the question text and
 * image in the list header and the navigation buttons in the footer. bindQuestion splits the
 * question's comma list into options, hands them to showPossibleAnswers, then calls bindAnswer to
 * mark earlier selections. showPossibleAnswers must run first, because it creates the adapter that
 * bindAnswer notifies and fills the shared possibleAnswers list. getCurrentAnswer reads the chosen
 * flags back into the question's answer as a comma-joined string.
 */
package com.priratix.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priratix.adapter.PossibleAnswerAdapter;
import com.priratix.model.Answer;
import com.priratix.model.PossibleAnswer;
import com.priratix.model.TaskQuestion;
import com.priratix.rewardabletv.R;
import com.priratix.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAnswerActivity extends BaseAnswerActivity {

    /**
     * One list instance shared with the adapter: showPossibleAnswers refills it in place,
     * bindAnswer sets chosen flags on its items, and getCurrentAnswer reads them back.
     */
    private List<PossibleAnswer> possibleAnswers;
    private PossibleAnswerAdapter answerAdapter;

    private ListView answerListView;
    private View headerView;
    private View footerView;

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                        Lifecycle
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_choice_answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        answerListView = (ListView) findViewById(R.id.answer_list_view);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent so they can be attached to the list as header and footer in
        // showPossibleAnswers.
        headerView = inflater.inflate(R.layout.header_list_item_choice_answer, null);
        footerView = inflater.inflate(R.layout.footer_list_item_choice_answer, null);

        if (footerView != null) {
            // The inherited previous and next buttons sit in the footer here, so they are looked
            // up in footerView rather than in the activity layout, and their clicks go to this
            // activity's listener.
            previousButton = (Button) footerView.findViewById(R.id.answer_previous_button);
            nextButton = (Button) footerView.findViewById(R.id.answer_next_button);

            if (previousButton != null) {
                previousButton.setText(R.string.answer_previous);
                previousButton.setOnClickListener(this);
            }

            if (nextButton != null) {
                nextButton.setOnClickListener(this);
            }

            if (task != null) {
                List<TaskQuestion> questions = task.getQuestionsThatHonorDependencies();

                // The next label is set only when questionIndex is below the count of questions
                // that honor dependencies; otherwise the button keeps the text from the footer
                // layout.
                if (questions != null && questionIndex < questions.size()) {
                    if (nextButton != null) {
                        nextButton.setText(R.string.answer_next);
                    }
                }
            }
        }
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                       Abstract Methods
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Override
    protected void bindQuestion(TaskQuestion question) {
        TextView questionTextView = (TextView) headerView.findViewById(R.id.answer_question_text_view);
        ImageView imageView = (ImageView) headerView.findViewById(R.id.answer_image_view);
        populateQuestionViews(question, questionTextView, imageView);

        List<PossibleAnswer> possibleAnswers = new ArrayList<>();

        if (question.getPossibleAnswers() != null) {
            // Drops the first and last character before splitting on commas, so "[Red,Blue,Green]"
            // becomes "Red,Blue,Green" and yields three options. Spaces are kept, so "[a, b]"
            // gives "a" and " b".
            String answersToTokenize = question.getPossibleAnswers().substring(1, question.getPossibleAnswers().length() - 1);

            String[] tokens = answersToTokenize.split("\\,");

            for (String token : tokens) {
                PossibleAnswer possibleAnswer = new PossibleAnswer();
                possibleAnswer.setText(token);
                possibleAnswers.add(possibleAnswer);
            }
        }

        // Options must be in place before bindAnswer, which matches saved answers against the
        // field list and notifies the adapter created in showPossibleAnswers.
        showPossibleAnswers(possibleAnswers);
        bindAnswer(question.getAnswer());
    }

    @Override
    protected void bindAnswer(Answer answer) {
        // Does nothing when no question is bound or there is no saved answer.
        if (currentQuestion == null || answer == null) return;

        List<PossibleAnswer> options = new ArrayList<>();

        // A saved answer with no selections leaves every chosen flag as it is.
        if (answer.getAnswers() == null) return;

        String answersToTokenize = answer.getAnswers();

        String[] tokens = answersToTokenize.split("\\,");

        for (String token : tokens) {
            PossibleAnswer possibleAnswer = new PossibleAnswer();
            possibleAnswer.setText(token);
            options.add(possibleAnswer);
        }

        // Each option is first cleared, then marked chosen if its text exactly equals any saved
        // token. For example, saved "Red,Green" against Red, Blue and Green marks Red and Green.
        for (PossibleAnswer possibleAnswer : possibleAnswers) {
            possibleAnswer.setChosen(false);
            for (PossibleAnswer option : options) {
                if (possibleAnswer.getText().equals(option.getText())) {
                    possibleAnswer.setChosen(true);
                }
            }
        }

        answerAdapter.notifyDataSetChanged();
    }

    @Override
    protected Answer getCurrentAnswer() {
        StringBuilder builder = new StringBuilder();
        Answer answer;

        // Joins the chosen texts with commas. Choosing Red and Green builds "Red,Green," before
        // the trailing comma is removed.
        for (PossibleAnswer possibleAnswer : possibleAnswers) {
            if (possibleAnswer.isChosen()) {
                builder.append(possibleAnswer.getText());
                builder.append(",");
            }
        }

        // With nothing chosen the user sees an alert and null is returned instead of an answer.
        if (builder.length() == 0) {
            DialogHelper.getInstance().showMessage(this, R.string.answer_choice_error_alert);
            return null;
        }

        builder.deleteCharAt(builder.length() - 1); //remove the last comma

        answer = currentQuestion.getAnswer();
        answer.setAnswers(builder.toString());
        // The same joined text, trimmed, is what dependent questions are matched against.
        answer.setDependencyAnswer(builder.toString().trim());

        return currentQuestion.getAnswer();
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                     Accessor Methods
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    private void showPossibleAnswers(List<PossibleAnswer> possibleAnswers) {
        if (this.possibleAnswers == null) {
            this.possibleAnswers = new ArrayList<>();
        }

        this.possibleAnswers.clear();
        this.possibleAnswers.addAll(possibleAnswers);

        if (answerAdapter == null) {
            // Created only on the first call. Header and footer are added before setAdapter and
            // are not selectable. The last argument asks for single selection when the question is
            // not multiple choice. Later questions reuse this adapter and only notify it.
            answerAdapter = new PossibleAnswerAdapter(this, this.possibleAnswers, !currentQuestion.isMultipleChoice());
            answerListView.addHeaderView(headerView, null, false);
            answerListView.addFooterView(footerView, null, false);
            answerListView.setAdapter(answerAdapter);
        }
        else {
            answerAdapter.notifyDataSetChanged();
        }
    }
}
