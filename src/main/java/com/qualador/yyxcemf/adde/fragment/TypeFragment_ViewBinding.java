/*
 * Looks up TypeFragment's RecyclerView by id in the given root view, failing if it is missing or
 * of the wrong type; unbind does nothing.
 */
package com.qualador.yyxcemf.adde.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zuoye.jinglin.luoxue.R;

public class TypeFragment_ViewBinding implements Unbinder {
	@UiThread
	public TypeFragment_ViewBinding(TypeFragment target, View source) {
		target.list1 = Utils.findRequiredViewAsType(source, R.id.list1, "field 'list1'", RecyclerView.class);
	}

	@Override
	public void unbind() {
	}

}
