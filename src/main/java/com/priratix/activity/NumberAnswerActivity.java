/*
 * Asks a question that is answered with a single number typed into an edit text. bindQuestion
 * fills the question text and image from the activity layout, and bindAnswer shows a saved number
 * unless it is -1. getCurrentAnswer parses the text into the question's answer, or shows an error
 * and returns null.
 */
package com.priratix.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratix.model.Answer;
import com.priratix.model.TaskQuestion;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.DialogHelper;

public class NumberAnswerActivity extends BaseAnswerActivity {

    private EditText answerEditText;

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                        Lifecycle
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_number_answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        answerEditText = (EditText) findViewById(R.id.answer_edit_text);
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                       Abstract Methods
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Override
    protected void bindQuestion(TaskQuestion question) {
        TextView questionTextView = (TextView) findViewById(R.id.answer_question_text_view);
        ImageView imageView = (ImageView) findViewById(R.id.answer_image_view);
        populateQuestionViews(question, questionTextView, imageView);
    }

    @Override
    protected void bindAnswer(Answer answer) {
        if (answer.getNumber() != -1) { //a number of -1 means no answer was provided yet
            answerEditText.setText(String.valueOf(answer.getNumber()));
        }
    }

    @Override
    protected Answer getCurrentAnswer() {
        if (answerEditText.getText() != null) {
            try {
                // Parsed as a double, so "12.5" stores 12.5 and " 7 " stores 7.0. Text that is not
                // a number, including an empty field, throws and is handled below.
                double answer = Double.valueOf(answerEditText.getText().toString());
                currentQuestion.getAnswer().setNumber(answer);
                // Dependent questions get this fixed text rather than the number, so they only
                // learn that some number was entered.
                currentQuestion.getAnswer().setDependencyAnswer("Entered A Number");
                return currentQuestion.getAnswer();

            } catch (NumberFormatException nfe) {
                // On bad input the user sees a message, null is returned, and the answer keeps its
                // previous number.
                DialogHelper.getInstance().showMessage(this, R.string.answer_number_error_alert);
                Logger.e(nfe);
            }
        }

        return null;
    }
}
