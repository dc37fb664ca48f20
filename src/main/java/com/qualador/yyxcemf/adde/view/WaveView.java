/*
 * Scrolling waveform: addData writes samples into a ring buffer of 400 values, possibly from
 * another thread, and requests a redraw. onDraw draws a centre line and then one vertical line per
 * sample, oldest on the left, with height proportional to its amplitude. The buffer is locked in
 * both places so drawing never sees a half-written update.
 */
package com.qualador.yyxcemf.adde.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音波形：不断追加采样，从右向左滚动，按振幅画居中的竖线
 */
public class WaveView extends View {

    private static final int MAX_SAMPLES = 400;

    /**
     * Ring buffer: next is the slot written next, and count stops growing at 400, after which the
     * oldest samples are overwritten.
     */
    private final short[] samples = new short[MAX_SAMPLES];
    private int count;
    private int next;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#4A90E2"));
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void addData(short sample) {
        synchronized (samples) {
            samples[next] = sample;
            next = (next + 1) % MAX_SAMPLES;
            if (count < MAX_SAMPLES) {
                count++;
            }
        }
        // postInvalidate may be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centerY = getHeight() / 2f;
        float step = width / (float) MAX_SAMPLES;
        canvas.drawLine(0, centerY, width, centerY, paint);
        synchronized (samples) {
            // Oldest sample index: with count 400 and next 10 it is 10; with count 3 and next 3 it
            // is 0.
            int first = (next - count + MAX_SAMPLES) % MAX_SAMPLES;
            // 最新的采样在最右侧
            float x = width - count * step;
            for (int i = 0; i < count; i++) {
                short sample = samples[(first + i) % MAX_SAMPLES];
                // Scaled by the short range: 16384 reaches half of centerY, and -32768 reaches the
                // full height.
                float half = Math.abs(sample) / 32768f * centerY;
                canvas.drawLine(x, centerY - half, x, centerY + half, paint);
                x += step;
            }
        }
    }
}
