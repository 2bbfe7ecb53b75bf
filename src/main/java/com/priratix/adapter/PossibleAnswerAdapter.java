/*
 * Lists PossibleAnswer items as check-box rows whose checked state mirrors each answer's chosen
 * flag. A click writes the box's new state back into the model object in place. It then calls
 * notifyDataSetChanged so every visible row is rebound from the model. In single-choice mode all
 * answers are cleared first, so at most one stays chosen.
 */
package com.priratix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priratix.model.PossibleAnswer;
import com.priratix.rewardabletv.R;

import java.util.List;

public class PossibleAnswerAdapter extends BaseAdapter {
	
	private Context context;
	private List<PossibleAnswer> answers;
	/**
	 * When true, checking one answer unchecks all the others.
	 */
	private boolean singleChoice;

	public PossibleAnswerAdapter(Context context, List<PossibleAnswer> answers, boolean singleChoice) {
		this.context = context;
		this.answers = answers;
		this.singleChoice = singleChoice;
	}
	
	public PossibleAnswer getAnswer(int index) {
		return answers.get(index);
	}
	
	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public Object getItem(int index) {
		return getAnswer(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PossibleAnswer possibleAnswer = answers.get(position);
		PossibleAnswerViewHolder holder;
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_choice_answer, null);
			holder = new PossibleAnswerViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.answer_item_check_box);
			holder.textView = (TextView) convertView.findViewById(R.id.answer_item_text_view);
			convertView.setTag(holder);
		} else {
			holder = (PossibleAnswerViewHolder) convertView.getTag();
		}

		holder.textView.setText(possibleAnswer.getText());
		
		final CheckBox checkBox = holder.checkBox;
		// Set from the model before the listener is attached, so a recycled box never shows the
		// previous row's state.
		checkBox.setChecked(possibleAnswer.isChosen());
		// Each bind replaces the box's listener, so the listener always captures this row's answer
		// and box.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Because of this clearing, unchecking a box in single-choice mode leaves no
				// answer chosen, and checking one leaves exactly that one chosen.
				if (singleChoice) {
					for (PossibleAnswer a : answers) {
						a.setChosen(false);
					}
				}
				
				possibleAnswer.setChosen(checkBox.isChecked());
				// The other rows' boxes show the cleared flags only after getView runs again for
				// them.
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
	
	private static class PossibleAnswerViewHolder {
		CheckBox checkBox;
		TextView textView;
	}
}
