/*
 * A draggable range selector over an audio track image, with left and right handles and two bands
 * filling the space between them. refreshView, called once after layout, fixes the handles'
 * initial X positions as drag limits and stretches the bands to the right limit. Touch handlers
 * shift a handle by the finger delta, clamp it against its limit and the other handle, resize the
 * bands, and report a proportional start or end time to the Listener. The duration arrives through
 * setListener, which also resets the selection when called again.
 */
package com.qualador.yyxcemf.adde.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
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
 * Description: 音频裁剪的view
 */
public class CutAudioView extends FrameLayout {
    private ImageView mCutMusic;
    private ImageView mCutLeft;
    private ImageView mCutRight;
    private View mMusicTop;
    private View mMusicBottom;
    private float mLastLeftX;
    private float mLastRightX;
    /**
     * -1 means no duration yet, which lets setListener tell its first call apart from later ones.
     */
    private int mDuration = -1;
    private int mStartTime;
    private int mEndTime;
    /**
     * Guards refreshView so the drag limits are captured only from the first call.
     */
    private boolean mIsRefreshView = false;
    /**
     * Outer drag limits taken from the handles' laid-out X; mRightCutX is also the full span used
     * to turn positions into times.
     */
    private float mLeftCutX;
    private float mRightCutX;
    private Listener mListener;

    public CutAudioView(@NonNull Context context) {
        super(context);

        init(context);
    }

    public CutAudioView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CutAudioView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Returning true consumes the whole gesture for the left handle.
     */
    private boolean onLeftCutTouch(View view, MotionEvent motionEvent) {
        float eventX = motionEvent.getX();
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                // Asks the ancestors above the grandparent to stop intercepting the drag; a
                // failure, such as a missing grandparent, is only printed.
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stores the touch point relative to the handle, from which MOVE computes its delta.
            mLastLeftX = eventX;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaX = eventX - mLastLeftX;
            // Stops at mLeftCutX on the left and at the right handle's X minus the left handle's
            // width on the right.
            if (mCutLeft.getX() + deltaX < mLeftCutX) {
                mCutLeft.setX(mLeftCutX);
            } else {
                mCutLeft.setX(Math.min(mCutLeft.getX() + deltaX, mCutRight.getX() - mCutLeft.getWidth()));
            }
            refreshArea();
            if (mListener != null && mDuration > 0) {
                // Start time is X / mRightCutX * duration, e.g. 300 / 600 * 10000 = 5000,
                // truncated by the cast; X of exactly 0 gives 0.
                mStartTime = mCutLeft.getX() == 0 ? 0 : (int) ((mCutLeft.getX() / mRightCutX * mDuration));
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

    private boolean onRightCutTouch(View view, MotionEvent motionEvent) {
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
            // Stops at mRightCutX on the right and at the left handle's right edge on the left.
            if (mCutRight.getX() + deltaX > mRightCutX) {
                mCutRight.setX(mRightCutX);
            } else {
                mCutRight.setX(Math.max(mCutRight.getX() + deltaX, mCutLeft.getX() + mCutLeft.getWidth()));
            }
            refreshArea();
            if (mListener != null && mDuration > 0) {
                // End time subtracts the handle's share of distance from its limit: mRightCutX
                // 600, X 540, duration 10000 gives 10000 - 60/600*10000 = 9000.
                mEndTime = mCutRight.getX() == mRightCutX ? mDuration : (int) (mDuration - (mRightCutX - mCutRight.getX()) / mRightCutX * mDuration);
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
        LayoutInflater.from(context).inflate(R.layout.view_cut_audio, this);
        mCutMusic = findViewById(R.id.iv_cut_music);
        mCutLeft = findViewById(R.id.iv_cut_left);
        mCutRight = findViewById(R.id.iv_cut_right);
        mMusicTop = findViewById(R.id.v_cut_top);
        mMusicBottom = findViewById(R.id.v_cut_bottom);
        initEvent();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        mCutLeft.setOnTouchListener(this::onLeftCutTouch);
        mCutRight.setOnTouchListener(this::onRightCutTouch);
    }

    /**
     * Band width is the distance between the handles' left edges, and the bands start at the left
     * handle's centre; the casts assume RelativeLayout parents.
     */
    private void refreshArea() {
        int width = (int) (mCutRight.getX() - mCutLeft.getX());
        float x = mCutLeft.getX() + (mCutLeft.getWidth() / 2f);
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
     * Resets both times to the full range and returns the handles to the limits recorded by
     * refreshView.
     */
    private void setDuration(int duration) {
        mDuration = duration;
        mStartTime = 0;
        mEndTime = mDuration;
        mLastLeftX = 0;
        mLastRightX = 0;
        int left = mCutLeft.getWidth();
        int width = (int) (mRightCutX);
        ViewGroup.LayoutParams params = mMusicTop.getLayoutParams();
        params.width = width;
        mMusicTop.setLayoutParams(params);
        mMusicTop.setX(left / 2f);

        params = mMusicBottom.getLayoutParams();
        params.width = width;
        mMusicBottom.setLayoutParams(params);
        mMusicBottom.setX(left / 2f);

        mCutLeft.setX(mLeftCutX);
        mCutRight.setX(mRightCutX);
    }

    /**
     * 重新设置View.
     */
    public void refreshView() {
        // Depends on layout having run; before that, getX and getWidth report zero.
        if (mIsRefreshView) {
            return;
        }
        int left = mCutLeft.getWidth(); // 包含Padding的宽度

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCutMusic.getLayoutParams();
        // Indents the track by a handle width at both ends so it lines up with the handles.
        params.setMarginStart(left);
        params.setMarginEnd(left);
        mCutMusic.setLayoutParams(params);

        mLeftCutX = mCutLeft.getX();
        mRightCutX = mCutRight.getX();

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

    /**
     * The first call only stores the values; later calls reset the view through setDuration. Time
     * callbacks need a positive duration.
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

    public interface Listener {
        void onUpdateTime(int startTime, int endTime);
    }
}
