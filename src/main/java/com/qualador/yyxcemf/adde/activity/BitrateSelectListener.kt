/*
 * Forwards a tapped list position to the AdjustAdapter given at construction, so that adapter
 * marks the chosen bitrate row as checked.
 */
package com.qualador.yyxcemf.adde.activity

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qualador.yyxcemf.adde.adapter.AdjustAdapter

internal class BitrateSelectListener
(private val adapter: AdjustAdapter) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        this.adapter.setCheckedPosition(position)
    }
}
