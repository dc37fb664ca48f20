/*
 * Looks up TabFrament's tab segment and pager by id in the given root view and assigns them to its
 * fields, failing if a view is missing or of the wrong type; unbind does nothing.
 */
package com.qualador.yyxcemf.adde.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.zuoye.jinglin.luoxue.R;

public class TabFrament_ViewBinding implements Unbinder {
	@UiThread
	public TabFrament_ViewBinding(TabFrament target, View source) {
		target.tabSegment = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabSegment'", QMUITabSegment.class);
		target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", QMUIViewPager.class);
	}

	@Override
	public void unbind() {
	}

}
