/*
 * Shows a yes/no question and maps the checked button of one radio group to the question's Answer.
 * bindAnswer restores an earlier reply. getCurrentAnswer reads the group and stores both the
 * boolean and a matching "Yes" or "No" dependency answer, or alerts and returns null when nothing
 * is checked.
 */
package com.priratix.activity;

import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priratix.model.Answer;
import com.priratix.model.TaskQuestion;
import com.priratix.rewardabletv.R;
import com.priratix.util.DialogHelper;

/**
 * Answer screen for a yes/no question.
 */
public class BooleanAnswerActivity extends BaseAnswerActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_boolean_answer;
    }

    @Override
    protected void bindQuestion(TaskQuestion question) {
        TextView questionTextView = (TextView) findViewById(R.id.answer_question_text_view);
        ImageView imageView = (ImageView) findViewById(R.id.answer_image_view);

        populateQuestionViews(question, questionTextView, imageView);
    }

    @Override
    protected void bindAnswer(Answer answer) {
        // Only an answered question has a dependency answer, so an unanswered one stays unchecked.
        if (answer.getDependencyAnswer() != null) {
            RadioGroup group = (RadioGroup) findViewById(R.id.answer_radio_group);
            group.check(answer.isYes() ? R.id.answer_yes_radio_button : R.id.answer_no_radio_button);
        }
    }

    @Override
    protected Answer getCurrentAnswer() {
        int checkedId = ((RadioGroup) findViewById(R.id.answer_radio_group)).getCheckedRadioButtonId();

        // getCheckedRadioButtonId gives -1 when no button in the group is checked.
        if (checkedId == -1) {
            DialogHelper.getInstance().showMessage(this, R.string.answer_choice_error_alert);
            return null;
        }

        // Any checked button other than the yes button counts as no.
        boolean yes = checkedId == R.id.answer_yes_radio_button;
        Answer answer = currentQuestion.getAnswer();
        answer.setYes(yes);
        answer.setDependencyAnswer(yes ? "Yes" : "No");

        return answer;
    }
}
