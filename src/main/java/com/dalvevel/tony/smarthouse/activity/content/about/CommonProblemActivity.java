/*
 * Shows a list of common problems. The first three entries expand or collapse an inline answer
 * panel when tapped, and the last four open ProblemActivity with an integer "common_problem" extra
 * from 4 to 7 for the chosen topic. initView must run before initData, because the listeners are
 * attached to the views that initView looks up.
 */
package com.dalvevel.tony.smarthouse.activity.content.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;

public class CommonProblemActivity extends BaseActivity {

	/**
	 * The Tv fields are the tappable headers, and each of the first three toggles the Ll panel
	 * with the same prefix.
	 */
	private TextView settingsNoSuccessTv, partNoRingTv, phoneNoRingTv, addDeviceTv, connectMoreTv, connectRingTv, offlineTv;
	private LinearLayout settingsNoSuccessLl, partNoRingLl, phoneNoRingLl;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_common_problem);
		setStatusBar();
		setToolBar(0, R.string.common_problem, 1);
		initView();
		initData();
	}

	private void initView() {
        settingsNoSuccessTv = findViewById(R.id.settings_no_success_tv);
        partNoRingTv = findViewById(R.id.part_no_ring_tv);
        phoneNoRingTv = findViewById(R.id.phone_no_ring_tv);
		addDeviceTv = findViewById(R.id.add_devices_tv);
		connectMoreTv = findViewById(R.id.connect_more_tv);
		connectRingTv = findViewById(R.id.connect_ring_ways_tv);
		offlineTv = findViewById(R.id.phone_offline_tv);

		settingsNoSuccessLl = findViewById(R.id.settings_no_success_ll);
        partNoRingLl = findViewById(R.id.part_no_ring_ll);
        phoneNoRingLl = findViewById(R.id.phone_no_ring_ll);
	}

	private void initData() {

		// One Intent is shared by the four launch listeners, and each click overwrites the same
		// "common_problem" key before starting, so the value sent is always the one for the button
		// just tapped.
		final Intent intent = new Intent(this, ProblemActivity.class);

		settingsNoSuccessTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Any state other than VISIBLE, INVISIBLE included, counts as hidden, so the first
                // tap shows the panel and the next one sets it to GONE, which frees its layout
                // space.
                if (settingsNoSuccessLl.getVisibility() != View.VISIBLE) {
					settingsNoSuccessLl.setVisibility(View.VISIBLE);
				} else {
					settingsNoSuccessLl.setVisibility(View.GONE);
				}

			}
		});

		partNoRingTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (partNoRingLl.getVisibility() != View.VISIBLE) {
					partNoRingLl.setVisibility(View.VISIBLE);
				} else {
					partNoRingLl.setVisibility(View.GONE);
				}
			}
		});

		phoneNoRingTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (phoneNoRingLl.getVisibility() != View.VISIBLE) {
					phoneNoRingLl.setVisibility(View.VISIBLE);
				} else {
					phoneNoRingLl.setVisibility(View.GONE);
				}
			}
		});

		addDeviceTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add-device entry sends 4, and the following launch entries send 5, 6 and 7
				// in order, after the three inline answers.
				intent.putExtra("common_problem", 4);
				startActivity(intent);
			}
		});

		connectMoreTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.putExtra("common_problem", 5);
				startActivity(intent);
			}
		});

		connectRingTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.putExtra("common_problem", 6);
				startActivity(intent);
			}
		});

		offlineTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.putExtra("common_problem", 7);
				startActivity(intent);
			}
		});
	}
}
