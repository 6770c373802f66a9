/*
 * Screen with a microphone toggle, a speaker toggle and a speaker volume slider whose value is
 * mirrored in a label. initView binds the views, then initData writes the starting label and
 * attaches the listeners. Each toggle row flips its open/closed icon pair and a Boolean flag held
 * only in this activity. The activity implements the seek bar callbacks itself, and only
 * onProgressChanged does any work.
 */
package com.dalvevel.tony.smarthouse.activity.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;

public class AudioSettingsActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener{

    private RelativeLayout micLayout,speakerLayout;
    private ImageView micOpen,micClose,speakerOpen,speakerClose;
    private SeekBar speakerVolBar;
    private TextView progressVolTv;
    /**
     * Both flags start true, so the first tap on either row shows its closed icon and clears the
     * flag.
     */
    private Boolean isMicOpen=true;
    private Boolean isSpeakerOpen=true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_settings);
        setStatusBar();
        setToolBar(0,R.string.audio_setting,1);
        initView();
        initData();
    }

    private void initView(){
        micLayout=findViewById(R.id.mic_layout);
        speakerLayout=findViewById(R.id.speaker_layout);
        micOpen=findViewById(R.id.mic_btn_open);
        micClose=findViewById(R.id.mic_btn_close);
        speakerOpen=findViewById(R.id.speaker_btn_open);
        speakerClose=findViewById(R.id.speaker_btn_close);
        speakerVolBar=findViewById(R.id.speaker_volume_size);
        progressVolTv=findViewById(R.id.progress_volume_tv);
    }

    private void initData(){
        // The label is filled from the bar's starting progress here because onProgressChanged only
        // runs on later changes; a bar starting at 50 shows "50%".
        int progress=speakerVolBar.getProgress();
        progressVolTv.setText(progress+"%");
        speakerVolBar.setOnSeekBarChangeListener(this);
        micLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isMicOpen){
                    micOpen.setVisibility(View.GONE);
                    micClose.setVisibility(View.VISIBLE);
                    isMicOpen=false;
                }else{
                    micOpen.setVisibility(View.VISIBLE);
                    micClose.setVisibility(View.GONE);
                    isMicOpen=true;
                }
            }
        });
        speakerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSpeakerOpen){
                    speakerOpen.setVisibility(View.GONE);
                    speakerClose.setVisibility(View.VISIBLE);
                    isSpeakerOpen=false;
                }else{
                    speakerOpen.setVisibility(View.VISIBLE);
                    speakerClose.setVisibility(View.GONE);
                    isSpeakerOpen=true;
                }
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so the label follows every progress change. The raw progress is
        // shown with a percent sign, which reads as a true percentage only when the bar's maximum
        // is 100.
        String volume=progress+"%";
        progressVolTv.setText(volume);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
