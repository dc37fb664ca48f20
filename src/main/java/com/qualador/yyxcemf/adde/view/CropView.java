/*
 * Draws a trim bar: two handle images are dragged sideways over a music image, and two views shade
 * the cut-off parts on each side. Handle positions are turned into start and end times scaled to a
 * duration, which are reported to a Listener on each drag step. refreshView must run after layout
 * to record the handles' resting x positions as drag bounds. setListener supplies the duration;
 * its first call only stores it, and later calls reset the handles and times through setDuration.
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

import com.zuoye.jinglin.luoxue.R;

public class CropView extends FrameLayout {

	private static final String TAG = CropView.class.getSimpleName();

	private ImageView mCropMusic, mCropLeft, mCropRight;
	private View mMusicLeft, mMusicRight;

	/**
	 * -1 means no duration has been given yet, which setListener uses to detect its first call.
	 */
	private int mDuration = -1;
	private int mStartTime, mEndTime;

	private Listener mListener;

	/**
	 * Drag bounds recorded by refreshView from the handles' positions; mRightCutX also serves as
	 * the full span when times are computed.
	 */
	private float mLeftCutX, mRightCutX;
	/**
	 * Touch x captured on ACTION_DOWN, in the handle's own coordinates.
	 */
	private float mLastLeftX, mLastRightX;

	public CropView(Context context) {
		this(context, null);
	}

	public CropView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private boolean onLeftTouch(View view, MotionEvent event) {
		float moveX = event.getX();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastLeftX = moveX;
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// Because getX is relative to the handle, which moves with the finger, this is the
			// finger's offset from the grab point.
			float moveWidth = moveX - mLastLeftX;

			// The handle cannot go left of mLeftCutX, nor closer to the right handle than its own
			// width.
			if (mCropLeft.getX() + moveWidth < mLeftCutX) {
				mCropLeft.setX(mLeftCutX);
			} else {
				mCropLeft.setX(Math.min(mCropLeft.getX() + moveWidth, mCropRight.getX() - mCropLeft.getWidth()));
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMusicLeft.getLayoutParams();
			params.width = (int) mCropLeft.getX();
			mMusicLeft.setLayoutParams(params);

			if (mListener != null && mDuration > 0) {
				// For example, with mRightCutX 400, x 100 and duration 60000, the start time is
				// 100 / 400 * 60000 = 15000.
				mStartTime = mCropLeft.getX() == 0
					? 0
					: (int) (mCropLeft.getX() / mRightCutX * mDuration);
				mListener.onUpdateTime(mStartTime, mEndTime);
			}

			return true;
		}
		// Other actions, such as ACTION_UP, are consumed without a change.
		return true;
	}

	private boolean onRightTouch(View view, MotionEvent event) {
		float moveX = event.getX();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastRightX = moveX;
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			float moveWidth = moveX - mLastRightX;

			if (mCropRight.getX() + moveWidth > mRightCutX) {
				mCropRight.setX(mRightCutX);
			} else {
				// The handle cannot go right of mRightCutX, nor closer to the left handle than the
				// left handle's width.
				mCropRight.setX(Math.max(mCropRight.getX() + moveWidth, mCropLeft.getX() + mCropLeft.getWidth()));
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMusicRight.getLayoutParams();
			params.width = (int) (mCropMusic.getWidth() - mCropRight.getX());
			mMusicRight.setLayoutParams(params);

			if (mListener != null && mDuration > 0) {
				// For example, with mRightCutX 400, x 300 and duration 60000, the end time is
				// 60000 - 100 / 400 * 60000 = 45000.
				mEndTime = mCropRight.getX() == mRightCutX
					? mDuration
					: (int) (mDuration - ((mRightCutX - mCropRight.getX()) / mRightCutX * mDuration));
				mListener.onUpdateTime(mStartTime, mEndTime);
			}

			return true;
		}
		return true;
	}

	private void init(Context context) {
		// The listed ids must exist in view_crop, since the touch handlers use these views without
		// null checks.
		LayoutInflater.from(context).inflate(R.layout.view_crop, this);
		mCropMusic = findViewById(R.id.iv_crop_music);
		mCropLeft = findViewById(R.id.iv_crop_left);
		mCropRight = findViewById(R.id.iv_crop_right);
		mMusicLeft = findViewById(R.id.v_music_left);
		mMusicRight = findViewById(R.id.v_music_right);
		initEvent();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initEvent() {
		mCropLeft.setOnTouchListener((view, event) -> onLeftTouch(view, event));
		mCropRight.setOnTouchListener((view, event) -> onRightTouch(view, event));
	}

	/**
	 * Resets the times to the full range, collapses both shades and moves the handles back to
	 * their bounds.
	 */
	private void setDuration(int duration) {
		this.mDuration = duration;
		this.mStartTime = 0;
		this.mEndTime = duration;
		this.mLastLeftX = 0;
		this.mLastRightX = 0;
		ViewGroup.LayoutParams leftParams = mMusicLeft.getLayoutParams();
		leftParams.width = 0;
		mMusicLeft.setLayoutParams(leftParams);
		ViewGroup.LayoutParams rightParams = mMusicRight.getLayoutParams();
		rightParams.width = 0;
		mMusicRight.setLayoutParams(rightParams);
		mCropLeft.setX(mLeftCutX);
		mCropRight.setX(mRightCutX);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view's size is the music image's width and the handle's height.
		setMeasuredDimension(mCropMusic.getMeasuredWidth(), mCropLeft.getMeasuredHeight());
	}

	public void refreshView() {
		// A margin of half a handle width places the music image and shades under the handles'
		// centres.
		int margin = mCropLeft.getWidth() / 2;

		RelativeLayout.LayoutParams cropMusicParams = (RelativeLayout.LayoutParams) mCropMusic.getLayoutParams();
		cropMusicParams.setMarginStart(margin);
		cropMusicParams.setMarginEnd(margin);
		mCropMusic.setLayoutParams(cropMusicParams);

		RelativeLayout.LayoutParams leftMusicParams = (RelativeLayout.LayoutParams) mMusicLeft.getLayoutParams();
		leftMusicParams.height = mCropMusic.getHeight();
		leftMusicParams.setMarginStart(margin);
		leftMusicParams.setMarginEnd(margin);
		mMusicLeft.setLayoutParams(leftMusicParams);

		RelativeLayout.LayoutParams rightMusicParams = (RelativeLayout.LayoutParams) mMusicRight.getLayoutParams();
		rightMusicParams.height = mCropMusic.getHeight();
		rightMusicParams.setMarginStart(margin);
		rightMusicParams.setMarginEnd(margin);
		mMusicRight.setLayoutParams(rightMusicParams);

		// getX is only meaningful after layout; called earlier, both bounds would be 0.
		mLeftCutX = mCropLeft.getX();
		mRightCutX = mCropRight.getX();

		Log.i(TAG, "mLeftCutX=" + mLeftCutX + ", mRightCutX=" + mRightCutX);
	}

	public void setCropMusicResource(int resId) {
		mCropMusic.setImageResource(resId);
	}

	/**
	 * On the first call the duration and end time are stored without moving anything; later calls
	 * also reset the positions. With a duration of 0 or less, the drag handlers report no times.
	 */
	public void setListener(int duration, Listener listener) {
		if (mDuration == -1) {
			this.mDuration = duration;
			this.mEndTime = duration;
			this.mListener = listener;
		} else {
			this.mListener = listener;
			setDuration(duration);
		}
	}

	public interface Listener {

		void onUpdateTime(int startTime, int endTime);

	}

}
