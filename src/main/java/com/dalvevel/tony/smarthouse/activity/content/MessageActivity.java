/*
 * Shows a message list inside a pull-to-refresh frame that starts a refresh on its own when the
 * screen opens. initView sets up the loading header and posts the automatic refresh. initData,
 * which runs later in onCreate, attaches the adapter and the refresh handler that the posted
 * refresh relies on. A refresh waits 1.5 seconds, redraws the list from the shared list field and
 * closes the header.
 */
package com.dalvevel.tony.smarthouse.activity.content;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.entity.LoadingHeader;
import com.dalvevel.tony.smarthouse.util.ToastUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 消息界面
 */
public class MessageActivity extends BaseActivity {

    private ListView listView;
    /**
     * Backing data for the adapter, which reads it on every notifyDataSetChanged.
     */
    private List<String> list;
    private LoadingHeader loadingHeader;
    private PtrFrameLayout ptrLayout;
    private QuickAdapter<String> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        setStatusBar();
        setToolBar(0, R.string.message, 1);
        initData();
    }

    private void initView() {
        ptrLayout = findViewById(R.id.message_ptr_layout);
        listView = findViewById(R.id.message_lv);
        list = new ArrayList<>();
        loadingHeader = new LoadingHeader(this);
        // The header stays visible while refreshing and is also registered as a UI handler so it
        // animates with the pull; horizontal drags do not start a pull.
        ptrLayout.setKeepHeaderWhenRefresh(true);
        ptrLayout.setHeaderView(loadingHeader);
        ptrLayout.addPtrUIHandler(loadingHeader);
        ptrLayout.disableWhenHorizontalMove(true);
        // The 100 ms delay lets onCreate finish first, so setPtrHandler in initData has run before
        // autoRefresh fires.
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrLayout.autoRefresh();
            }
        }, 100);
    }

    private void initData() {
        listView.setAdapter(adapter = new QuickAdapter<String>(this, R.layout.simple_list_item, list) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.text1, item);
            }
        });
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start whatever the list's scroll position.
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        ptrLayout.refreshComplete();
                        // A list that is still empty after the refresh shows the no-message toast.
                        if(list.size()==0)ToastUtils.getInstance().showToast(getApplicationContext(), R.string.has_no_message_at_now);
                    }
                }, 1500);
            }
        });
    }
}
