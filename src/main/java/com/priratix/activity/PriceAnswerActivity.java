/*
 * Collects a required regular price and two optional values, a quantity price and a sale price, as
 * doubles on the current question's answer. In both directions -1.0 marks a value that is not set:
 * getCurrentAnswer writes it when an optional field does not parse, and bindAnswer skips fields
 * holding it. Returning null from getCurrentAnswer rejects the input.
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

public class PriceAnswerActivity extends BaseAnswerActivity {

    private EditText regularPriceEdit;

    private EditText quantityEdit;

    private EditText salePriceEdit;

    @Override protected int getLayoutResId() {
        return R.layout.activity_price_answer;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        regularPriceEdit = (EditText) findViewById(R.id.answer_price_edit_text);
        quantityEdit = (EditText) findViewById(R.id.answer_quantity_edit_text);
        salePriceEdit = (EditText) findViewById(R.id.answer_promotional_edit_text);
    }

    @Override protected void bindQuestion(TaskQuestion question) {
        TextView questionTextView = (TextView) findViewById(R.id.answer_question_text_view);
        ImageView headerImageView = (ImageView) findViewById(R.id.answer_image_view);
        populateQuestionViews(question, questionTextView, headerImageView);
    }

    /**
     * The regular price must parse or the user sees an alert, null is returned and the optional
     * fields are not touched. Double.valueOf trims surrounding whitespace and accepts forms like
     * "1e2", which gives 100.0, while "" or "abc" throw.
     */
    @Override protected Answer getCurrentAnswer() {
        if (regularPriceEdit.getText() == null) {
            return null;
        }

        try {
            double price = Double.valueOf(regularPriceEdit.getText().toString());
            currentQuestion.getAnswer().setRegularPrice(price);
        } catch (NumberFormatException e) {
            DialogHelper.getInstance().showMessage(this, R.string.answer_price_error_alert);
            Logger.e(e);
            return null;
        }

        // If an optional value doesn't parse, e.g. a cleared field, it is logged and that field is
        // unset (-1.0) on the answer.
        if (quantityEdit.getText() != null) {

            try {
                double price = Double.valueOf(quantityEdit.getText().toString());
                currentQuestion.getAnswer().setQuantityPrice(price);
            } catch (NumberFormatException e) {
                // NaN is allowed
                Logger.e(e);
                currentQuestion.getAnswer().setQuantityPrice(-1.0);
            }
        }

        if (salePriceEdit.getText() != null) {
            try {
                double price = Double.valueOf(salePriceEdit.getText().toString());
                currentQuestion.getAnswer().setSalePrice(price);
            } catch (NumberFormatException e) {
                // NaN is allowed
                Logger.e(e);
                currentQuestion.getAnswer().setSalePrice(-1.0);
            }
        }

        // The dependency value is set only after the required price parsed.
        currentQuestion.getAnswer().setDependencyAnswer("Entered A Number");

        return currentQuestion.getAnswer();
    }

    /**
     * Values show as Java prints doubles, so a stored 3 appears as "3.0"; a field whose value is
     * -1.0 keeps whatever text it already had.
     */
    @Override protected void bindAnswer(Answer answer) {
        if (answer.getRegularPrice() != -1.0) {
            regularPriceEdit.setText(String.valueOf(answer.getRegularPrice()));
        }

        if (answer.getQuantityPrice() != -1.0) {
            quantityEdit.setText(String.valueOf(answer.getQuantityPrice()));
        }

        if (answer.getSalePrice() != -1.0) {
            salePriceEdit.setText(String.valueOf(answer.getSalePrice()));
        }
    }
}
