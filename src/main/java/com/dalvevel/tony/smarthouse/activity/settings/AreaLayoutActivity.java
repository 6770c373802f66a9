/*
 * Shows the list of time zones held in Utils.zoneList and returns the one the user taps, with a
 * search box that filters the list as text is typed. addData builds the full adapter and a
 * listener that reads from the full list. onQueryTextChange swaps in a filtered adapter with its
 * own listener, or restores the full pair when the box is emptied. Either listener puts the chosen
 * entry under "time_zone" in a new intent, sets it as an OK result and finishes.
 */
package com.dalvevel.tony.smarthouse.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.adapter.AreaAdapter;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AreaLayoutActivity extends BaseActivity implements SearchView.OnQueryTextListener{

    private SearchView searchView;
    private AreaAdapter adapter,queryAdapter;
    /**
     * list refers to the shared Utils.zoneList itself rather than a copy, so filtering reads
     * whatever that list holds; queryList is cleared and refilled on every non-empty query.
     */
    private List<String> queryList,list,nameList;
    private ListView lv;
    /**
     * Kept in a field so an emptied search box can restore the listener that indexes the full
     * list.
     */
    private AdapterView.OnItemClickListener zoneClickListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_layout);
        setStatusBar();
        setToolBar(0,R.string.device_time_zone,1);
        initView();
    }

    private void initView(){
        searchView=findViewById(R.id.searchView);
        lv=findViewById(R.id.area_lv);
        queryList=new ArrayList<String>();
        nameList=new ArrayList<String>();
        // 监听
        searchView.setOnQueryTextListener(this);

        // 设置右侧按钮可用/不可用
        searchView.setSubmitButtonEnabled(false);

        addData();
    }

    private void addData(){
        list= Utils.zoneList;
        adapter=new AreaAdapter(this,list);
        lv.setAdapter(adapter);
        for (int i = 0; i < list.size(); i++) {
            String areaInfor = list.get(i);
            nameList.add(areaInfor);
        }
        // 设置item监听
        zoneClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String zone=list.get(position);
                Intent intent = new Intent();
                intent.putExtra("time_zone", zone);
                setResult(RESULT_OK, intent);
                finish();
            }
        };
        lv.setOnItemClickListener(zoneClickListener);
    }

    // 搜索需要实现 onQueryTextSubmit和onQueryTextChage方法 输入完成(点击搜索按钮)执行查找
    // 当输入框内容发生变化的时候执行查找
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if(TextUtils.isEmpty(newText)){
            // 清除ListView的过滤
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(zoneClickListener);
        }else{
            queryList.clear();
            for (int i = 0; i < list.size(); i++) {
                String areaInfor = list.get(i);
                // Case-sensitive substring match: typing "an" keeps any entry containing "an"
                // anywhere, but not one that contains only "AN".
                if(areaInfor.contains(newText)){
                    queryList.add(areaInfor);
                }
            }
            queryAdapter=new AreaAdapter(this,queryList);
            queryAdapter.notifyDataSetChanged();
            lv.setAdapter(queryAdapter);

            // The listener has to be replaced along with the adapter because positions now index
            // queryList; with the old listener, tapping the first filtered row would return
            // list.get(0) instead.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String areaInfor=queryList.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("time_zone", areaInfor);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
        // 是否消费了,以及终止事件继续传递
        return true;
    }
}
