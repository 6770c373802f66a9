/*
 * Lets the user choose how many pictures a capture takes, one, two or three, and returns the
 * choice as a label string under "catch_num". onCreate reads the current label from the launching
 * intent. initView binds three rows and their check icons, and initData marks the current choice
 * and installs the row listeners. Each row tap moves the check to its row, puts its label into
 * that same intent, sets an OK result and closes. setCatchPicNum is the one place that decides
 * which icon shows.
 */
package com.dalvevel.tony.smarthouse.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;

public class CatchNumActivity extends BaseActivity {

    private LinearLayout catchOnePicLayout,catchTwoPicLayout,catchThreePicLayout;
    private ImageView onePicIv,twoPicIv,threePicIv;
    private Intent intent;
    private String catchNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_num);
        intent=getIntent();
        catchNum=intent.getStringExtra("catch_num");
        setStatusBar();
        setToolBar(0,R.string.catch_num,1);
        initView();
        initData();
    }

    private void initView(){
        catchOnePicLayout=findViewById(R.id.catch_one_pic_layout);
        catchTwoPicLayout=findViewById(R.id.catch_two_pic_layout);
        catchThreePicLayout=findViewById(R.id.catch_three_pic_layout);
        onePicIv=findViewById(R.id.catch_num_one);
        twoPicIv=findViewById(R.id.catch_num_two);
        threePicIv=findViewById(R.id.catch_num_three);
    }

    private void initData(){
        //判断选择抓拍几张图
        if(getResources().getString(R.string.one_picture).equals(catchNum)){
            setCatchPicNum(1);
        }else if(getResources().getString(R.string.two_picture).equals(catchNum)){
            setCatchPicNum(2);
        }else if(getResources().getString(R.string.three_picutre).equals(catchNum)){
            setCatchPicNum(3);
        }

        // The three listeners differ only in the number passed and the label sent back, so a new
        // option needs a row, an icon, a label and a switch case.
        catchOnePicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCatchPicNum(1);
                catchNum=getResources().getString(R.string.one_picture);
                intent.putExtra("catch_num",catchNum);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        catchTwoPicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCatchPicNum(2);
                catchNum=getResources().getString(R.string.two_picture);
                intent.putExtra("catch_num",catchNum);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        catchThreePicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCatchPicNum(3);
                catchNum=getResources().getString(R.string.three_picutre);
                intent.putExtra("catch_num",catchNum);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    /**
     * Shows exactly one of the three check icons for num 1 to 3. It uses INVISIBLE so hidden icons
     * keep their space and the rows do not shift. Any other num falls back to the first icon, so 0
     * shows onePicIv.
     */
    private void setCatchPicNum(int num){
        switch (num) {
            case 1:
                onePicIv.setVisibility(View.VISIBLE);
                twoPicIv.setVisibility(View.INVISIBLE);
                threePicIv.setVisibility(View.INVISIBLE);
                break;
            case 2:
                onePicIv.setVisibility(View.INVISIBLE);
                twoPicIv.setVisibility(View.VISIBLE);
                threePicIv.setVisibility(View.INVISIBLE);
                break;
            case 3:
                onePicIv.setVisibility(View.INVISIBLE);
                twoPicIv.setVisibility(View.INVISIBLE);
                threePicIv.setVisibility(View.VISIBLE);
                break;
            default:
                onePicIv.setVisibility(View.VISIBLE);
                twoPicIv.setVisibility(View.INVISIBLE);
                threePicIv.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
