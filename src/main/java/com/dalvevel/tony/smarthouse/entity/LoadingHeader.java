/*
 * A pull-to-refresh header view that shows a progress bar and a status text. PtrFrameLayout drives
 * it through PtrUIHandler callbacks. The text moves from "pull down" to "release" while dragging,
 * then to "refreshing" and "complete", and reset returns it to the idle text.
 */
package com.dalvevel.tony.smarthouse.entity;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class LoadingHeader extends LinearLayout implements PtrUIHandler {

    private final ProgressBar progressBar;
    private final TextView textView;

    public LoadingHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Converts 16 dp to pixels for the screen density; at density 2.0 this gives 32 px of top
        // and bottom padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        // The layout is inflated straight into this LinearLayout, so its children become direct
        // children and the findViewById calls below can find them.
        inflate(context, R.layout.loading_header, this);
        progressBar = findViewById(R.id.loading_header_pb);
        textView = findViewById(R.id.loading_header_tv);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progressBar.setVisibility(View.INVISIBLE);
        textView.setText(R.string.cube_ptr_pull_down_to_refresh);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        textView.setText(R.string.cube_ptr_pull_down_to_refresh);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(R.string.cube_ptr_refreshing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        progressBar.setVisibility(View.INVISIBLE);
        textView.setText(R.string.cube_ptr_refresh_complete);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // The text changes only while the finger is down in the prepare state: past the refresh
        // offset it asks the user to release, otherwise to keep pulling.
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE && isUnderTouch) {
            textView.setText(ptrIndicator.isOverOffsetToRefresh()
                    ? R.string.cube_ptr_release_to_refresh : R.string.cube_ptr_pull_down_to_refresh);
        }
    }
}
