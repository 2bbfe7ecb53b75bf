/*
 * Shows an A/B question with two picture choices and keeps the picked letter in one field that
 * both the pictures and the radio buttons set. bindQuestion fills the shared question views and
 * wires each choice, bindAnswer restores an earlier pick through choose, and getCurrentAnswer
 * turns the pick into the question's Answer. The letter is stored both as the string answer and as
 * the dependency answer.
 */
package com.priratix.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priratix.model.Answer;
import com.priratix.model.TaskQuestion;
import com.priratix.rewardabletv.R;
import com.priratix.util.DialogHelper;
import com.squareup.picasso.Picasso;

/**
 * Answer screen for an A/B question: two pictures with their captions, one of which is picked.
 * The answer is "A" or "B".
 */
public class ABAnswerActivity extends BaseAnswerActivity {

    /**
     * The picked letter, "A" or "B", or null until the user picks one or a stored answer supplies
     * it. getCurrentAnswer refuses to build an answer while it is null.
     */
    private String choice;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ab_answer;
    }

    @Override
    protected void bindQuestion(TaskQuestion question) {
        TextView questionTextView = (TextView) findViewById(R.id.answer_question_text_view);
        ImageView imageView = (ImageView) findViewById(R.id.answer_image_view);

        populateQuestionViews(question, questionTextView, imageView);

        bindChoice(R.id.answer_choice_a_image_view, R.id.answer_choice_a_radio_button,
                   question.getChoiceA(), question.getChoiceACaption());
        bindChoice(R.id.answer_choice_b_image_view, R.id.answer_choice_b_radio_button,
                   question.getChoiceB(), question.getChoiceBCaption());
    }

    /**
     * The picture and its radio button both send their clicks to this activity, so tapping either
     * one selects the choice through onClick. A null URL leaves the picture empty.
     */
    private void bindChoice(int imageId, int buttonId, String imageUrl, String caption) {
        ImageView imageView = (ImageView) findViewById(imageId);
        RadioButton button = (RadioButton) findViewById(buttonId);

        if (imageUrl != null) {
            Picasso.with(this).load(imageUrl).into(imageView);
        }
        // Without a caption the button keeps its laid-out "A" or "B".
        if (caption != null) {
            button.setText(caption);
        }
        imageView.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    protected void bindAnswer(Answer answer) {
        choose(answer.getStringAnswer());
    }

    /**
     * Each button is set explicitly from the letter, so exactly one is checked for "A" or "B". Any
     * other value, such as null from an unanswered question, unchecks both and leaves the field
     * null, so getCurrentAnswer still asks for a choice.
     */
    private void choose(String choice) {
        this.choice = choice;
        ((RadioButton) findViewById(R.id.answer_choice_a_radio_button)).setChecked("A".equals(choice));
        ((RadioButton) findViewById(R.id.answer_choice_b_radio_button)).setChecked("B".equals(choice));
    }

    @Override
    public void onClick(View view) {
        // Both the picture and the button of a choice map to the same letter. Clicks on any other
        // view go to the base class.
        switch (view.getId()) {
            case R.id.answer_choice_a_image_view:
            case R.id.answer_choice_a_radio_button:
                choose("A");
                break;
            case R.id.answer_choice_b_image_view:
            case R.id.answer_choice_b_radio_button:
                choose("B");
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected Answer getCurrentAnswer() {
        // With nothing picked, the alert is shown and null is returned, so no answer is produced.
        if (choice == null) {
            DialogHelper.getInstance().showMessage(this, R.string.answer_choice_error_alert);
            return null;
        }

        Answer answer = currentQuestion.getAnswer();
        answer.setStringAnswer(choice);
        answer.setDependencyAnswer(choice);

        return answer;
    }
}
