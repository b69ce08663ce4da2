/*
 * Shows the same round countdown badge, a filled disc, a clockwise arc from the top and the
 * remaining seconds in the centre, with a smaller default text size. Styling comes from the shared
 * ApiCountDownView attributes, and init() builds the paints and a fixed text layout that sizes the
 * view under wrap-content. The badge can be driven two ways: start() runs an internal 50 ms
 * CountDownTimer that logs each tick and ends on the text "跳过", or a caller pushes sweep and text
 * directly through setProgressAndText. Both paths write the same progress and text fields, which
 * onDraw reads after each invalidate().
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.draraLia.API.R;

public class VigamePlaqueCountDownView extends View {

    private static final String TAG = "VigamePlaqueCountDownView";
    private static final float TEXT_SIZE = 35;
    private static final float BORDER_WIDTH = 5;
    private static final int BACKGROUND_COLOR = 0x50555555;
    private static final int BORDER_COLOR = 0xff6adbfe;
    private static final int TEXT_COLOR = Color.WHITE;
    /**
     * Fallback when the XML supplies no text attribute.
     */
    private String TEXT = "";

    private Paint circlePaint;
    private TextPaint textPaint;
    private Paint borderPaint;
    private StaticLayout staticLayout;

    private int backgroundColor;
    private float borderWidth;
    private int borderColor;
    private String text;
    private float textSize;
    private int textColor;

    /**
     * Arc sweep in degrees, 0 to 360, written by the timer or by setProgressAndText.
     */
    private float progress = 0;
    /**
     * Duration in milliseconds, 5000 unless setTimeLength changes it; ticks divide by this field.
     */
    private long timeLength = 5000;
    CountDownTimer mCountDownTimer = null;

    public VigamePlaqueCountDownView(Context context) {
        this(context, null);
    }

    public VigamePlaqueCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Missing attributes fall back to the class constants; recycle() comes only after every
        // value has been read into fields.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ApiCountDownView);
        backgroundColor = typedArray.getColor(R.styleable.ApiCountDownView_background_color, BACKGROUND_COLOR);
        borderWidth = typedArray.getDimension(R.styleable.ApiCountDownView_border_width, BORDER_WIDTH);
        borderColor = typedArray.getColor(R.styleable.ApiCountDownView_border_color, BORDER_COLOR);
        text = typedArray.getString(R.styleable.ApiCountDownView_text);
        if(text == null) {
            text = TEXT;
        }
        textSize = typedArray.getDimension(R.styleable.ApiCountDownView_text_size, TEXT_SIZE);
        textColor = typedArray.getColor(R.styleable.ApiCountDownView_text_color, TEXT_COLOR);
        typedArray.recycle();

        init();
    }

    /**
     * 设置倒计时时长
     */
    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
        // Whole seconds by integer division, e.g. 2999 ms shows "2"; the running timer keeps its
        // own length until the next start().
        text = String.valueOf(this.timeLength / 1000);
        invalidate();
    }

    /**
     * Lets a caller drive the badge without start(); if the timer is running, its next tick
     * overwrites both values.
     */
    public void setProgressAndText(float progress, String text) {
        this.progress = progress;
        this.text = text;
        invalidate();
    }

    private void init() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setColor(backgroundColor);
        circlePaint.setStyle(Paint.Style.FILL);//背景色

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);   //描边色

        // Uses the text present at construction, so the layout and the wrap-content size do not
        // follow later text changes.
        int tsWidth = (int) textPaint.measureText(text);
        //通过布局的宽度设置控件的宽度
        staticLayout = new StaticLayout(
                text,
                textPaint,
                tsWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f,
                false
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);

        int width;
        int height;

        // Only an EXACTLY spec is honoured; other modes fall back to the layout size, ignoring any
        // AT_MOST limit.
        if (wmode == MeasureSpec.EXACTLY) {
            width = wsize;
        } else {
            width = staticLayout.getWidth();
        }

        if (hmode == MeasureSpec.EXACTLY) {
            height = hsize;
        } else {
            height = staticLayout.getHeight();
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int widthPadding = 0;
        int heightPadding = 0;
        int actualDiameter = 0;

        // Diameter is the shorter side, e.g. 60x60 gives a circle of radius 30 at (30, 30).
        actualDiameter = Math.min(width, height);
        widthPadding = width / 2;
        heightPadding = height / 2;

        //画背景圆
        canvas.drawCircle(widthPadding, heightPadding, actualDiameter / 2, circlePaint);
        //画进度弧
        RectF mArcBorder = width > height
                ? new RectF(widthPadding - actualDiameter / 2 + borderWidth / 2, 0 + borderWidth / 2,
                widthPadding + actualDiameter / 2 - borderWidth / 2, height - borderWidth / 2)
                : new RectF(0 + borderWidth / 2, heightPadding - actualDiameter / 2 + borderWidth / 2,
                width - borderWidth / 2, heightPadding + actualDiameter / 2 - borderWidth / 2);
        // Starting at -90 degrees begins the arc at the top and sweeps clockwise by progress
        // degrees.
        canvas.drawArc(mArcBorder, -90, progress, false, borderPaint);
        //画显示时间文字
        float baseLine = heightPadding - textPaint.descent() + textPaint.getTextSize() / 2;
        canvas.drawText(text, widthPadding, baseLine, textPaint);
        // Shifts the origin to the centre so the init-time layout is drawn from there.
        canvas.translate(width / 2, height / 2 - staticLayout.getHeight() / 2);
        staticLayout.draw(canvas);
    }

    /**
     * 开始倒计时
     */
    public void start() {
        // The start callback fires before the old timer is cancelled and before the first tick.
        if (listener != null) {
            listener.onStartCount();
        }
        // Stops a previous run so only one timer writes progress and text.
        if(mCountDownTimer!=null) {
            mCountDownTimer.cancel();
        }
        progress = 0;
        this.mCountDownTimer = new CountDownTimer(timeLength, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed share of a full turn, e.g. 5000 ms with 1000 ms left gives 4000 / 5000 *
                // 360 = 288 degrees.
                progress = (float) (timeLength - millisUntilFinished) / timeLength * 360f;
                // Logs every tick, about 20 lines per second while counting.
                Log.d(TAG, "progress:"+progress+",millisUntilFinished=" +millisUntilFinished);
                text = String.valueOf(millisUntilFinished / 1000);
                // Replaces the "0" of the last second with "1" while at least 50 ms remain, e.g.
                // 400 ms gives 400 / 50 = 8, so "1".
                if (text.equals("0") && millisUntilFinished/50 > 0 ) {
                    text = "1";
                }
                invalidate();
            }

            @Override
            public void onFinish() {
                // Completes the ring even if the last tick fell short, then swaps the number for
                // the end text.
                progress = 360;
                text = "跳过";
                invalidate();
                if (listener != null) {
                    listener.onFinishCount();
                }
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The count-down ends with the screen that shows it.
        if (mCountDownTimer != null) {
            // cancel() prevents any later tick or onFinish, so the listener gets no finish call
            // for a detached view.
            mCountDownTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * One listener at a time; setting null silences both callbacks.
     */
    private CountDownTimerListener listener;

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Both methods are called from start() and the timer's onFinish, not from setProgressAndText.
     */
    public interface CountDownTimerListener {
        void onStartCount();

        void onFinishCount();
    }
}
