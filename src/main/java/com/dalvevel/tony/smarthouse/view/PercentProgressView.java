/*
 * Draws a horizontal progress bar with its percentage label riding at the end of the filled part.
 * Colours, progress, total, text size, bar height and text gap come from XML attributes with
 * defaults, and one Paint is reused for bar and text. onMeasure records the height and the width
 * between the paddings. onDraw splits that width into a filled segment, the label and a remaining
 * segment in the second colour.
 */
package com.dalvevel.tony.smarthouse.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dalvevel.tony.smarthouse.R;

public class PercentProgressView extends View {
    private Paint mPaint;
    /**
     * Width inside the left and right padding, set in onMeasure and read by onDraw.
     */
    private int realWidth;
    private int widthSize;
    private int viewHeight;
    //已有进度的颜色
    private int progressColor;
    //剩余进度的颜色
    private int totalColor;

    //已有进度
    private float progress;
    private float total;

    //进度条的高度
    private float progressHeight;

    //字号
    private float textSize;
    //字和进度条的距离
    private float textOffset;

    public PercentProgressView(Context context) {
        this(context, null);
    }

    public PercentProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by their R.styleable index names.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PercentProgressView);
        progressColor = typedArray.getColor(R.styleable.PercentProgressView_progressColor, Color.RED);
        totalColor = typedArray.getColor(R.styleable.PercentProgressView_totalColor, Color.GRAY);
        progress = typedArray.getFloat(R.styleable.PercentProgressView_progress, 0f);
        total = typedArray.getFloat(R.styleable.PercentProgressView_total, 100f);
        // Defaults are converted from sp or dp to pixels for the current display density.
        float defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, getResources().getDisplayMetrics());
        textSize = typedArray.getFloat(R.styleable.PercentProgressView_textSize, defaultTextSize);
        float defaultProgressHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics());
        progressHeight = typedArray.getFloat(R.styleable.PercentProgressView_progressHeight, defaultProgressHeight);
        float defaultTextOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
        textOffset = typedArray.getFloat(R.styleable.PercentProgressView_textOffset, defaultTextOffset);
        // Stroke width and text size are set once here; onDraw only switches the colour.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(textSize);
        mPaint.setStrokeWidth(progressHeight);
        mPaint.setColor(progressColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSizeMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSizeMode = MeasureSpec.getMode(widthMeasureSpec);
        if (heightSizeMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        } else {
            // Without an exact height, the view is as tall as the thicker of the bar and the text
            // line, plus vertical padding. AT_MOST then caps that at the parent's limit.
            viewHeight = (int) (getPaddingBottom() + getPaddingTop() + Math.max(progressHeight, Math.abs(mPaint.descent() - mPaint.ascent())));
            if (heightSizeMode == MeasureSpec.AT_MOST) {
                viewHeight = Math.min(viewHeight, heightSize);
            }
        }
        setMeasuredDimension(widthSize, viewHeight);
        realWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        mPaint.setColor(progressColor);
        // The label and its width come first because the space left for the bar depends on how
        // wide the label is.
        float percent = getPercent();
        String text = "" + (int) (100 * percent) + "%";
        float textWidth = mPaint.measureText(text);
        // The filled bar spans percent of the width left after the label and its gap; e.g.
        // realWidth 300, text width 40, gap 20 and percent 0.5 give a 120 px bar.
        canvas.drawRect(getPaddingLeft(), (viewHeight - progressHeight) / 2, percent * (realWidth - textWidth - textOffset) + getPaddingLeft(), (viewHeight + progressHeight) / 2, mPaint);
        // Half the text's ascent-plus-descent span moves the baseline so the glyphs sit centred on
        // the bar.
        float textCy = Math.abs((mPaint.ascent() + mPaint.descent()) / 2);
        // The label starts half a gap after the filled bar, 130 px in the example above.
        canvas.drawText(text, percent * (realWidth - textWidth - textOffset) + textOffset / 2 + getPaddingLeft(), viewHeight / 2 + textCy, mPaint);
        mPaint.setColor(totalColor);
        // The remaining segment starts a full gap plus the label width after the bar (180 px in
        // the example) and runs to the right padding.
        canvas.drawRect(textOffset + textWidth + percent * (realWidth - textWidth - textOffset) + getPaddingLeft(),
                (viewHeight - progressHeight) / 2, widthSize - getPaddingRight(), (viewHeight + progressHeight) / 2, mPaint);
        canvas.restore();
    }

    public float getPercent() {
        // Capped at 1 so progress beyond total draws a full bar; the label is truncated, so 0.996
        // shows as 99%.
        return progress / total > 1 ? 1 : progress / total;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }
    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }
}
