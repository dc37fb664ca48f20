/*
 * Hosts five TypeFragment pages in a non-swipeable pager with matching tab labels, and acts as the
 * item-click listener for every page. A click records the chosen action and audio in onItemClick
 * and starts an ad; the recorded action runs later in onAdClosed. Action 0 toggles playback of the
 * audio's url through a single MediaPlayer. Action 1 opens a video picker whose result, together
 * with the stored audio, starts DubActivity. pendingAction, currentAudio, isPlaying and
 * mediaPlayer are shared between these callbacks and are only touched on the main thread.
 */
package com.qualador.yyxcemf.adde.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.qualador.yyxcemf.adde.util.OnAudioItemClickListener;
import com.qualador.yyxcemf.adde.activity.DubActivity;
import com.qualador.yyxcemf.adde.ad.AdFragment;
import com.qualador.yyxcemf.adde.base.BaseFragment;
import com.qualador.yyxcemf.adde.entity.AudioModel;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.quexin.pickmedialib.PickerMediaContract;
import com.quexin.pickmedialib.PickerOptions;
import com.quexin.pickmedialib.PickerResult;
import com.zuoye.jinglin.luoxue.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TabFrament extends AdFragment implements OnAudioItemClickListener {
	@BindView(R.id.tabs)
	QMUITabSegment tabSegment;
	@BindView(R.id.pager)
	QMUIViewPager pager;
	private ArrayList<BaseFragment> fragments;
	/**
	 * -1 means nothing is queued, 0 is play/pause and 1 is pick a file; each run of onAdClosed
	 * resets it to -1.
	 */
	private int pendingAction = -1;
	private MediaPlayer mediaPlayer;
	/**
	 * Toggle state for action 0; it is cleared on completion, on pause and after a manual stop.
	 */
	private boolean isPlaying;
	private AudioModel currentAudio;
	/**
	 * Registered in onAttach; its results arrive in handlePickResult.
	 */
	private ActivityResultLauncher<PickerOptions> pickMediaLauncher;
	@Override
	protected void onAdClosed() {
		// Posting to the pager's queue runs the stored action on the main thread after the current
		// callback has finished.
		pager.post(new Runnable() {
			@Override
			public void run() {
				if (pendingAction != -1) {
					switch (pendingAction) {
						// 播放/暂停
						case 0:
							if (isPlaying) {
								stopPlayback();
								Toast.makeText(TabFrament.this.getContext(), "暂停播放", Toast.LENGTH_SHORT).show();
								isPlaying = false;
							} else {
								// Releasing any earlier player first matters because playAudio
								// replaces the mediaPlayer reference, which would otherwise lose
								// the old, still-playing instance.
								stopPlayback(); // 确保之前的播放完全停止
								// On failure playAudio has already shown its own toast, so
								// breaking here leaves isPlaying false and shows no start message.
								if (!playAudio(currentAudio.url)) {
									break;
								}

								Toast.makeText(TabFrament.this.getContext(), "开始播放", Toast.LENGTH_SHORT).show();
								isPlaying = true;
							}
							break;
						// 跳转选择文件
						case 1:
							// The result comes back through the launcher registered in onAttach,
							// which calls handlePickResult.
							PickerOptions options = new PickerOptions();
							options.video();
							pickMediaLauncher.launch(options);

							break;
					}


				}
				// This reset runs for every value, including a failed play, so the same action is
				// not repeated on a later ad close.
				pendingAction = -1;
			}
		});

	}
	/**
	 * Serves a fixed list, so page index i is always fragments.get(i).
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		private List<BaseFragment> fragments;

		public TabPagerAdapter(@NonNull FragmentManager fm, List<BaseFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}
	private void initPages() {
		fragments = new ArrayList<>();
		// The types 1 to 5 are added in the same order as the tab labels in initTabs, so tab i
		// selects type i+1.
		fragments.add(TypeFragment.newInstance(1, this));
		fragments.add(TypeFragment.newInstance(2, this));
		fragments.add(TypeFragment.newInstance(3, this));
		fragments.add(TypeFragment.newInstance(4, this));
		fragments.add(TypeFragment.newInstance(5, this));
		pager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), fragments));
		// With swiping off, pages change only by tapping tabs.
		pager.setSwipeable(false);
		// With false, the tabs are not built from adapter titles; initTabs adds them instead.
		tabSegment.setupWithViewPager(pager, false);
	}

	private void initTabs() {
		// One builder is reused, and each build() captures its current text, so each tab gets its
		// own label.
		QMUITabBuilder tabBuilder = tabSegment.tabBuilder();
		tabBuilder.setTypeface(null, Typeface.DEFAULT_BOLD);
		tabBuilder.setSelectedIconScale(1.0f);
		tabBuilder.setColor(Color.parseColor("#875806"), Color.parseColor("#644001"));
		// 14sp is converted to pixels for both the normal and the selected text size.
		tabBuilder.setTextSize(com.qmuiteam.qmui.util.QMUIDisplayHelper.sp2px(getContext(), 14), com.qmuiteam.qmui.util.QMUIDisplayHelper.sp2px(getContext(), 14));
		tabBuilder.setDynamicChangeIconColor(false);
		tabSegment.addTab(tabBuilder.setText("搞怪").setDynamicChangeIconColor(false).skinChangeWithTintColor(false).build(getContext()));
		tabSegment.addTab(tabBuilder.setText("笑声").setDynamicChangeIconColor(false).skinChangeWithTintColor(false).build(getContext()));
		tabSegment.addTab(tabBuilder.setText("哭声").setDynamicChangeIconColor(false).skinChangeWithTintColor(false).build(getContext()));
		tabSegment.addTab(tabBuilder.setText("尴尬").setDynamicChangeIconColor(false).skinChangeWithTintColor(false).build(getContext()));
		tabSegment.addTab(tabBuilder.setText("动物").setDynamicChangeIconColor(false).skinChangeWithTintColor(false).build(getContext()));
		// Needed so the segment renders the tabs added above.
		tabSegment.notifyDataChanged();
	}
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_tab;
	}
	private void  handlePickResult(PickerResult result) {
		if (result.isSuccess()) {
			// Only the first picked item is used; currentAudio is the one stored by the click that
			// queued action 1.
			String url = result.getMediaList().get(0).getPath();
			Log.d("89757", "onAttach: " + currentAudio.title);
			DubActivity.Companion.start(mActivity,url,currentAudio);
		}
	}
	@Override
	protected void initViews() {
		// The pager and its adapter must be set up before tabs are added and linked.
		initPages();
		initTabs();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Registering in onAttach meets the Activity Result API rule that launchers be registered
		// before the fragment is started.
		pickMediaLauncher = registerForActivityResult(new PickerMediaContract(), result -> handlePickResult(result));
	}

	@Override
	public void onItemClick(AudioModel audio, int actionType) {
		// A later click before the ad closes overwrites both values, so the last click wins.
		pendingAction = actionType;
		currentAudio = audio;
		startAd();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen releases the player and resets the toggle, so the next action 0
		// starts playback again.
		stopPlayback();
		isPlaying = false;
	}
	/**
	 * Creates a new player and prepares and starts it synchronously. It returns false after
	 * releasing the player and nulling the field on an IOException, and true once playback has
	 * begun.
	 */
	private boolean playAudio(String url) {
		// 初始化MediaPlayer
		mediaPlayer = new MediaPlayer();
		try {
			requireActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TabFrament.this.hideLoading();
				}
			});
			mediaPlayer.reset(); // 重置为初始状态
			mediaPlayer.setDataSource(url);
			// prepare() is synchronous, so this blocks the calling main thread until the source is
			// ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			// 处理异常
			hideLoading();
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
			Toast.makeText(TabFrament.this.getContext(), "播放失败！", Toast.LENGTH_SHORT).show();
			return false;
		}

		// Clearing isPlaying on completion makes the next action 0 start playback instead of
		// stopping it; the finished player is released by the next stopPlayback.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播放完成后的操作
				Toast.makeText(TabFrament.this.getContext(), "播放结束", Toast.LENGTH_SHORT).show();
				isPlaying = false;
			}
		});
		return true;
	}


	/**
	 * The null check makes repeated calls harmless, and nulling the field marks that no player is
	 * held.
	 */
	private void stopPlayback() {
		hideLoading();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
