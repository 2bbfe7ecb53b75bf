/*
 * Lists TaskQuestion items as single text rows. Each row shows the question text and gets a
 * selector background chosen from the question's type string: PHOTO gets its own selector and
 * every other type the general one. The row's selected flag follows isAnswered.
 */
package com.priratix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priratix.enums.QuestionType;
import com.priratix.model.TaskQuestion;
import com.priratix.rewardabletv.R;

import java.util.List;

public class TaskQuestionAdapter extends ArrayAdapter<TaskQuestion> {

    /**
     * The same layout resource that is passed to the super constructor.
     */
    int layoutResId = R.layout.list_item_question;

    public TaskQuestionAdapter(Context context, List<TaskQuestion> taskQuestions) {
        super(context, R.layout.list_item_question, taskQuestions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskQuestion taskQuestion = getItem(position);

        // No holder is used, so findViewById runs on every bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, parent, false);
        }

        TextView questionTextView = (TextView) convertView.findViewById(R.id.task_detail_question_text_view);
        String questionText = taskQuestion.getQuestion();
        // With a null question the text view keeps whatever text it already held.
        if (questionText != null) {
            questionTextView.setText(questionText);
        }

        // Use a background selector so that answered (selected) questions
        // can use a different XML drawable.
        String typeString = taskQuestion.getType();
        // A background is set on every path, so a recycled row never keeps the previous question's
        // selector; a null type falls back to the general one.
        if (typeString != null) {
            // The raw type string is mapped through QuestionType.fromString before the switch.
            QuestionType type = QuestionType.fromString(typeString);
            switch (type) {
                case PHOTO:
                    questionTextView.setBackgroundResource(R.drawable.selector_photo_question_textview);
                    break;
                default:
                    questionTextView.setBackgroundResource(R.drawable.selector_question_textview);
                    break;
            }
        } else {
            questionTextView.setBackgroundResource(R.drawable.selector_question_textview);
        }
        // The selected state marks the question as answered.
        questionTextView.setSelected(taskQuestion.isAnswered());

        return convertView;
    }
}
