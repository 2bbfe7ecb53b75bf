/*
 * Lets the user time something with a chronometer and stores the measured time as a whole number
 * of seconds in the current question's answer. A start/pause toggle and a reset button drive two
 * fields, elapsedTime and running, which together with the chronometer's base make up the
 * stopwatch state. bindAnswer turns a saved number of seconds back into that state.
 * getCurrentAnswer freezes a running clock, reads the elapsed milliseconds and writes them to the
 * answer, or shows an error and returns null when no time was recorded.
 */
package com.priratix.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratix.model.Answer;
import com.priratix.model.TaskQuestion;
import com.priratix.rewardabletv.R;
import com.priratix.util.DialogHelper;

public class StopwatchAnswerActivity extends BaseAnswerActivity {

    private EditText answerEditText;
    private Chronometer chronometer;
    private Button startButton, resetButton;

    /**
     * Milliseconds recorded so far. It is refreshed only on pause, reset, bindAnswer and
     * getCurrentAnswer; while the clock runs, the live value is elapsedRealtime minus the
     * chronometer base.
     */
    private long elapsedTime = 0;
    /**
     * True after a start or resume click until the next pause or reset; it decides which branch
     * the start button takes.
     */
    private boolean running = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_stopwatch_answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        answerEditText = (EditText)findViewById(R.id.answer_edit_text);
        startButton = (Button)findViewById(R.id.answer_stopwatch_start_button);
        resetButton = (Button)findViewById(R.id.answer_stopwatch_reset_button);
        chronometer = (Chronometer)findViewById(R.id.chronometer);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) {
                    // Elapsed time is the distance from the base, e.g. a base set 5000 ms before
                    // now gives 5000. It is saved so that a later resume continues from it.
                    elapsedTime = SystemClock.elapsedRealtime() - chronometer.getBase();
                    running = false;
                    chronometer.stop();

                    startButton.setText(R.string.answer_stopwatch_resume);
                    startButton.setBackgroundResource(R.drawable.selector_task_light_button);
                    startButton.setTextColor(getResources().getColor(R.color.blue_slide_menu));
                } else {
                    running = true;
                    chronometer.start();
                    // Moving the base back by elapsedTime makes the display continue from the
                    // paused value, e.g. 12000 ms paused resumes showing 00:12 instead of 00:00.
                    chronometer.setBase(SystemClock.elapsedRealtime() - elapsedTime);

                    startButton.setBackgroundResource(R.drawable.selector_task_dark_button);
                    startButton.setTextColor(Color.WHITE);
                    startButton.setText(R.string.answer_stopwatch_pause);
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elapsedTime = 0;
                running = false;
                chronometer.stop();
                // A base of now shows 00:00, and with elapsedTime at 0 the next start counts from
                // zero.
                chronometer.setBase(SystemClock.elapsedRealtime());

                startButton.setBackgroundResource(R.drawable.selector_task_light_button);
                startButton.setTextColor(getResources().getColor(R.color.blue_slide_menu));
                startButton.setText(R.string.answer_stopwatch_start);
            }
        });
    }

    @Override
    protected void bindQuestion(TaskQuestion question) {
        TextView questionTextView = (TextView)findViewById(R.id.answer_question_text_view);
        ImageView imageView = (ImageView)findViewById(R.id.answer_image_view);

        populateQuestionViews(question, questionTextView, imageView);
    }

    @Override
    protected void bindAnswer(Answer answer) {
        // Only a positive saved number is restored; zero or less leaves the state unchanged. The
        // number is in seconds, e.g. 45 becomes 45000 ms and the base moves 45 s back so the
        // display reads 00:45. The clock is not started, so the next start click resumes from 45
        // s.
        if (answer.getNumber() > 0) {
            elapsedTime = (long)answer.getNumber() * 1000;
            chronometer.setBase(SystemClock.elapsedRealtime() - elapsedTime);
        }
    }

    @Override
    protected Answer getCurrentAnswer() {
        // Stopping the clock first makes the stored value match what the display shows at this
        // moment.
        if (chronometer != null && running) {
            chronometer.stop();
            elapsedTime = SystemClock.elapsedRealtime() - chronometer.getBase();
        }

        // Zero means nothing was timed. A time between 1 and 999 ms passes this check but is
        // stored as 0 seconds.
        if (elapsedTime > 0) {
            // Integer division drops the fraction, e.g. 59999 ms is stored as 59 seconds.
            currentQuestion.getAnswer().setNumber(elapsedTime/1000);
            // stopwatch dependency answer does not depend on its value
            currentQuestion.getAnswer().setDependencyAnswer("Entered A Time");

            return currentQuestion.getAnswer();
        } else {
            DialogHelper.getInstance().showMessage(this, R.string.answer_string_error_alert);

            return null;
        }
    }
}
