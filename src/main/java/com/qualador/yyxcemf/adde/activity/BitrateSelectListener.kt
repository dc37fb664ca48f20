package com.qualador.yyxcemf.adde.activity

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.d.d_2
import com.qualador.yyxcemf.adde.adapter.AdjustAdapter

internal class BitrateSelectListener
(private val adapter: AdjustAdapter) : d_2 {

    override fun b(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        this.adapter.setCheckedPosition(position)
    }
}
