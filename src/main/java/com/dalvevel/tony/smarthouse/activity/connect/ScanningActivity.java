/*
 * Shows a loading animation, then after a short delay lists device entries; tapping an entry opens
 * the video player screen and closes this one. All delayed work runs on mHandler, and onDestroy
 * clears that handler so nothing runs after the screen is gone.
 */
package com.dalvevel.tony.smarthouse.activity.connect;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.player.P2PVideoActivity;
import com.dalvevel.tony.smarthouse.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描
 */


public class ScanningActivity extends BaseActivity {

    private TextView scanTv;
    private ImageView scanIv;
    private ListView scanLv;
    /**
     * Backing list for the adapter; initView creates it before initData posts the runnable that
     * fills it.
     */
    private List<String> uidList = null;
    private Handler handler;

    /**
     * Static handler that holds the activity only through a weak reference, so a pending delayed
     * message does not keep a destroyed activity alive.
     */
    private final Handler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);
        setStatusBar();
        setToolBar(0,R.string.scanning_for_connect,1);
        initView();
        initData();
    }

    private void initView() {
        scanLv = findViewById(R.id.scanning_lv);
        scanIv = findViewById(R.id.scanning_loading_iv);
        scanTv = findViewById(R.id.scanning_tv);
        scanLv.setVisibility(View.GONE);
        // The image's drawable must be an AnimationDrawable, or this cast throws.
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) scanIv.getDrawable();
        mAnimationDrawable.start();
        uidList = new ArrayList<>();
    }

    private void initData() {
        // After 500 ms the list is filled, the animation and label are hidden, and the list is
        // shown with an adapter over uidList.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fills uidList before the adapter is built over it.
                searchDevice();
                scanIv.setVisibility(View.GONE);
                scanTv.setVisibility(View.GONE);;
                scanLv.setVisibility(View.VISIBLE);
                scanLv.setAdapter(new QuickAdapter<String>(ScanningActivity.this,R.layout.simple_list_item,uidList) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, String item) {
                        helper.setText(R.id.text1,item)
                                .setOnClickListener(R.id.text1,new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ScanningActivity.this, P2PVideoActivity.class);
                                startActivity(intent);
                                // Because this screen closes, going back from the player does not
                                // return to the scan list.
                                ScanningActivity.this.finish();
                            }
                        });
                    }
                });
            }
        },500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending 500 ms runnable if the screen closes first, so it never touches the
        // views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    private static class MyHandler extends Handler {

        private final WeakReference<ScanningActivity> mActivity;

        public MyHandler(ScanningActivity activity) {
            mActivity = new WeakReference<ScanningActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Adds nothing to the default handling; the handler is only used for postDelayed.
            super.handleMessage(msg);
        }
    }

    private void searchDevice(){
        // Adds one fixed entry, so the list shows a single item after each scan.
        uidList.add("UID:PPCS-015103-PYFTT");
    }
}
