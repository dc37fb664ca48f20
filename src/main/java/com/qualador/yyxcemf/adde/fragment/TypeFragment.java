/*
 * One page of the tab pager, listing the audio clips of the category number given in its
 * arguments. A tap on a row reports action 0, and a tap on the row's user view reports action 1,
 * to the listener set by newInstance.
 */
package com.qualador.yyxcemf.adde.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qualador.yyxcemf.adde.util.OnAudioItemClickListener;
import com.qualador.yyxcemf.adde.ad.AdFragment;
import com.qualador.yyxcemf.adde.adapter.TypeAdapter;
import com.qualador.yyxcemf.adde.entity.AudioModel;
import com.zuoye.jinglin.luoxue.R;

import java.util.List;

public class TypeFragment extends AdFragment {

	@BindView(R.id.list1)
	RecyclerView list1;

	private TypeAdapter adapter;
	private AudioModel selectedAudio;
	private OnAudioItemClickListener listener;
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_type;
	}
	@Override
	protected void initViews() {
		// Reads the value stored by newInstance; creating the fragment any other way leaves
		// getArguments() null.
		int type = getArguments().getInt("type");
		list1.setLayoutManager(new LinearLayoutManager(this.getContext()));
		adapter = new TypeAdapter(null);
		adapter.addData(getAudioList(type));
		list1.setAdapter(adapter);
		// Only the user view inside each row raises child-click events.
		adapter.addChildClickViewIds(R.id.user);
		adapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(adapter, view, position));
		adapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
				selectedAudio = adapter.getItem(position);
				if (listener != null) {
					listener.onItemClick(selectedAudio, 0); // 0 表示播放/暂停动作
				}
			}
		});

	}

	private void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
		// The row's state is set to 1 and that row is redrawn before the action is reported.
		adapter.getData().get(position).state = 1;
		adapter.notifyItemChanged(position);
		selectedAudio = adapter.getItem(position);
		if (listener != null) {
			listener.onItemClick(selectedAudio, 1); // 1 表示选择文件动作
		}
	}
	/**
	 * Types 1 to 4 map to their own lists; any other value, including 5, gives getAudio5.
	 */
	public List<AudioModel> getAudioList(int type) {
		switch (type) {
			case 1:
				return AudioModel.getAudio1();
			case 2:
				return AudioModel.getAudio2();
			case 3:
				return AudioModel.getAudio3();
			case 4:
				return AudioModel.getAudio4();
			default:
				return AudioModel.getAudio5();
		}
	}
	/**
	 * The empty constructor lets the framework recreate the fragment.
	 */
	public TypeFragment() {
	}

	public static TypeFragment newInstance(int type, OnAudioItemClickListener listener) {
		TypeFragment fragment = new TypeFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		// The listener is kept only in this field, not in the Bundle, so a fragment rebuilt by the
		// framework has it null, which the null checks in both click handlers cover.
		fragment.setListener(listener);
		return fragment;
	}

	public void setListener(OnAudioItemClickListener listener) {
		this.listener = listener;
	}
}
