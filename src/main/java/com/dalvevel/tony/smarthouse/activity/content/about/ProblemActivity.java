package com.dalvevel.tony.smarthouse.activity.content.about;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;

public class ProblemActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		setStatusBar();
		int index = getIntent().getIntExtra("common_problem", 4) - 4;
		setToolBar(0, getResources().getStringArray(R.array.problem_titles)[index], 1);
		TextView answerTv = findViewById(R.id.problem_answer_tv);
		answerTv.setText(getResources().getStringArray(R.array.problem_answers)[index]);
	}
}
