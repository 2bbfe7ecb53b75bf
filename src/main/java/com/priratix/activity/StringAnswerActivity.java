/*
 * Collects a free-text answer for a question. bindAnswer copies any saved string into the edit
 * field. getCurrentAnswer trims the field's text and stores it both as the string answer and as
 * the dependency answer, or shows an error and returns null when the text is empty.
 */
package com.priratix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratix.model.Answer;
import com.priratix.model.TaskQuestion;
import com.priratix.rewardabletv.R;
import com.priratix.util.DialogHelper;

public class StringAnswerActivity extends BaseAnswerActivity {

    private EditText answerEditText;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_string_answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        answerEditText = (EditText)findViewById(R.id.answer_edit_text);
    }

    @Override
    protected void bindQuestion(TaskQuestion question) {
        TextView questionTextView = (TextView)findViewById(R.id.answer_question_text_view);
        ImageView imageView = (ImageView)findViewById(R.id.answer_image_view);

        populateQuestionViews(question, questionTextView, imageView);
    }

    @Override
    protected void bindAnswer(Answer answer) {
        // With no saved string, the field keeps its layout default.
        if (answer.getStringAnswer() != null) {
            answerEditText.setText(answer.getStringAnswer());
        }
    }

    @Override
    protected Answer getCurrentAnswer() {
        // When getText returns null, the method returns null without showing a message.
        if (answerEditText.getText() != null) {
            String answer = answerEditText.getText().toString().trim();
            // Whitespace-only input trims to empty, so "   " counts as no answer and shows the
            // error dialog.
            if (!TextUtils.isEmpty(answer)) {
                currentQuestion.getAnswer().setStringAnswer(answer);
                // The dependency answer gets the same trimmed text; the second trim changes
                // nothing.
                currentQuestion.getAnswer().setDependencyAnswer(answer.trim());

                return currentQuestion.getAnswer();
            } else {
                DialogHelper.getInstance().showMessage(this, R.string.answer_string_error_alert);
            }
        }

        return null;
    }
}
