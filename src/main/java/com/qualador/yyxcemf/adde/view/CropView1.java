/*
 * A horizontal audio range picker: the inflated layout holds a track image, two draggable handle
 * images, and two bands drawn above and below the space between the handles. refreshView runs once
 * after layout. It records the handles' starting X positions as the outer drag limits and sizes
 * the bands to span them. Each handle's touch listener moves its handle by the finger's delta and
 * clamps it between its outer limit and the other handle. It then redraws the bands through
 * refreshArea and turns its X into a time, which is passed to the Listener as a start and end
 * pair. setListener supplies the duration and, on later calls, resets both handles through
 * setDuration.
 */
package com.qualador.yyxcemf.adde.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zuoye.jinglin.luoxue.R;

/**
 * 音频裁剪控件
 */
public class CropView1 extends FrameLayout {
    private static final String TAG = CropView1.class.getSimpleName();
    private ImageView mCropMusic;
    private ImageView mCropLeft;
    private ImageView mCropRight;
    private View mMusicTop;
    private View mMusicBottom;
    private float mLastLeftX;
    private float mLastRightX;
    /**
     * -1 marks that no duration has been set yet; setListener uses it to tell the first call from
     * later ones.
     */
    private int mDuration = -1;
    private int mStartTime;
    private int mEndTime;
    /**
     * Makes refreshView run only once, so the limits captured from the first layout are never
     * overwritten by dragged positions.
     */
    private boolean mIsRefreshView = false;
    /**
     * Leftmost and rightmost X the handles may reach, captured by refreshView; mRightCutX also
     * acts as the full width when a position is turned into a time.
     */
    private float mLeftCutX;
    private float mRightCutX;
    private Listener mListener;

    public CropView1(@NonNull Context context) {
        this(context, null);
    }

    public CropView1(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView1(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }


    /**
     * Returning true consumes every event, so the left handle keeps receiving the MOVE and UP of
     * the same drag.
     */
    private boolean onLeftCropTouch(View view, MotionEvent motionEvent) {
        float eventX = motionEvent.getX();
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                // Keeps the grandparent and the views above it from intercepting the drag; any
                // exception, for example when there is no grandparent, is only printed.
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Event X is relative to the handle, so this is the touch point inside it; each MOVE
            // delta is measured against this point.
            mLastLeftX = eventX;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaX = eventX - mLastLeftX;
            // Keeps the new X no lower than mLeftCutX and no higher than the right handle's X
            // minus the left handle's width, so the handles never overlap.
            if (mCropLeft.getX() + deltaX < mLeftCutX) {
                mCropLeft.setX(mLeftCutX);
            } else {
                mCropLeft.setX(Math.min(mCropLeft.getX() + deltaX, mCropRight.getX() - mCropLeft.getWidth()));
            }
            refreshArea();
            if (mListener != null && mDuration > 0) {
                // Maps X to time in proportion, e.g. X 150 with mRightCutX 600 and duration 60000
                // gives 15000; the cast truncates. Skipped when there is no listener or the
                // duration is not positive.
                mStartTime = mCropLeft.getX() == 0 ? 0 : (int) ((mCropLeft.getX() / mRightCutX * mDuration));
                mListener.onUpdateTime(mStartTime, mEndTime);
            }

        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            try {
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private boolean onRightCropTouch(View view, MotionEvent motionEvent) {
        float eventX = motionEvent.getX();
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLastRightX = eventX;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaX = eventX - mLastRightX;
            // Keeps the new X no higher than mRightCutX and no lower than the left handle's right
            // edge.
            if (mCropRight.getX() + deltaX > mRightCutX) {
                mCropRight.setX(mRightCutX);
            } else {
                mCropRight.setX(Math.max(mCropRight.getX() + deltaX, mCropLeft.getX() + mCropLeft.getWidth()));
            }
            refreshArea();
            if (mListener != null && mDuration > 0) {
                // Counts back from the duration by the handle's distance from its limit: X 450,
                // mRightCutX 600 and duration 60000 give 60000 - 150/600*60000 = 45000; at the
                // limit the result is exactly the duration.
                mEndTime = mCropRight.getX() == mRightCutX ? mDuration : (int) (mDuration - (mRightCutX - mCropRight.getX()) / mRightCutX * mDuration);
                mListener.onUpdateTime(mStartTime, mEndTime);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            try {
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void init(Context context) {
        // Inflates into this view itself, so each id looked up below must exist in that layout.
        LayoutInflater.from(context).inflate(R.layout.view_crop1, this);
        mCropMusic = findViewById(R.id.iv_crop_music);
        mCropLeft = findViewById(R.id.iv_crop_left);
        mCropRight = findViewById(R.id.iv_crop_right);
        mMusicTop = findViewById(R.id.v_music_top);
        mMusicBottom = findViewById(R.id.v_music_bottom);
        initEvent();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        mCropLeft.setOnTouchListener(this::onLeftCropTouch);
        mCropRight.setOnTouchListener(this::onRightCropTouch);
    }

    /**
     * Sizes both bands to the gap between the handles' left edges and starts them at the middle of
     * the left handle; left X 100, width 40 and right X 400 give bands 300 wide at X 120. The
     * casts require the bands to sit in a RelativeLayout.
     */
    private void refreshArea() {
        int width = (int) (mCropRight.getX() - mCropLeft.getX());
        float x = mCropLeft.getX() + (mCropLeft.getWidth() / 2f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMusicTop.getLayoutParams();
        params.width = width;
        mMusicTop.setLayoutParams(params);
        mMusicTop.setX(x);

        params = (RelativeLayout.LayoutParams) mMusicBottom.getLayoutParams();
        params.width = width;
        mMusicBottom.setLayoutParams(params);
        mMusicBottom.setX(x);
    }

    /**
     * Resets the times to the full range and puts the handles back at the limits captured by
     * refreshView, so those limits are zero unless refreshView has already run.
     */
    private void setDuration(int duration) {
        mDuration = duration;
        mStartTime = 0;
        mEndTime = mDuration;
        mLastLeftX = 0;
        mLastRightX = 0;
        int left = mCropLeft.getWidth();
        // Uses the right limit as the band width, the same as refreshView does.
        int width = (int) (mRightCutX);
        ViewGroup.LayoutParams params = mMusicTop.getLayoutParams();
        params.width = width;
        mMusicTop.setLayoutParams(params);
        mMusicTop.setX(left / 2f);

        params = mMusicBottom.getLayoutParams();
        params.width = width;
        mMusicBottom.setLayoutParams(params);
        mMusicBottom.setX(left / 2f);

        mCropLeft.setX(mLeftCutX);
        mCropRight.setX(mRightCutX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After super measures the children, this view takes the track image's width and the left
        // handle's height.
        setMeasuredDimension(mCropMusic.getMeasuredWidth(), mCropLeft.getMeasuredHeight());
    }

    /**
     * 重新设置View.
     */
    public void refreshView() {
        if (mIsRefreshView) {
            return;
        }
        int left = mCropLeft.getWidth(); // 包含Padding的宽度
        // Insets the track by one handle width on each side so its ends line up with the handles.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCropMusic.getLayoutParams();
        params.setMarginStart(left);
        params.setMarginEnd(left);
        mCropMusic.setLayoutParams(params);

        // Only meaningful after layout, when getX returns laid-out positions; these become the
        // drag limits for both handles.
        mLeftCutX = mCropLeft.getX();
        mRightCutX = mCropRight.getX();
        Log.i(TAG, "mLeftCutX=" + mLeftCutX + ", mRightCutX=" + mRightCutX);

        int width = (int) (mRightCutX);
        params = (RelativeLayout.LayoutParams) mMusicTop.getLayoutParams();
        params.width = width;
        mMusicTop.setLayoutParams(params);
        mMusicTop.setX(left / 2f);

        params = (RelativeLayout.LayoutParams) mMusicBottom.getLayoutParams();
        params.width = width;
        mMusicBottom.setLayoutParams(params);
        mMusicBottom.setX(left / 2f);
        mIsRefreshView = true;
    }

    public void setCropLeftResource(int resid) {
        mCropLeft.setImageResource(resid);
    }

    public void setCropMusicResource(int resid) {
        mCropMusic.setImageResource(resid);
    }

    public void setCropRightResource(int resid) {
        mCropRight.setImageResource(resid);
    }

    /**
     * The first call stores the duration and listener and leaves the handles where they are; later
     * calls also reset the range through setDuration. A duration of zero or less stops time
     * callbacks.
     */
    public void setListener(int duration, Listener listener) {
        if (mDuration == -1) {
            mDuration = duration;
            mEndTime = mDuration;
            mListener = listener;
        } else {
            mListener = listener;
            setDuration(duration);
        }

    }

    public void setViewColor(int color){
        mMusicTop.setBackgroundColor(color);
        mMusicBottom.setBackgroundColor(color);
    }

    /**
     * Called after every handle move, with times in the same units as the duration given to
     * setListener.
     */
    public interface Listener {
        void onUpdateTime(int startTime, int endTime);
    }
}
