/*
 * Turns a TextView into a countdown button. Each tick makes it unclickable and shows the fetching
 * label with the remaining seconds on a cancel background. Finishing restores the plain label,
 * clickability and the login background.
 */
package com.dalvevel.tony.smarthouse.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;

/**
 * 倒计时
 */
public class CodeCountDownTimer extends CountDownTimer {
    private TextView mTextView;
    private Context context;

    public CodeCountDownTimer(TextView textView, Context context, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        this.context = context;
    }

    /**
     * Lets callers toggle clickability directly; the next onTick or onFinish overrides it.
     */
    public void setClickable(boolean status) {
        mTextView.setClickable(status);
    }
    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division truncates, so 4999 ms left shows as (4).
        mTextView.setText(this.context.getText(R.string.click_getting) + "(" + millisUntilFinished / 1000 + ")");
        mTextView.setBackgroundResource(R.drawable.selector_btn_cancel_bg);
    }

    @Override
    public void onFinish() {
        mTextView.setText(R.string.click_getting);
        mTextView.setClickable(true);
        mTextView.setBackgroundResource(R.drawable.selector_btn_login);
    }
}
