package com.qualador.yyxcemf.adde.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zuoye.jinglin.luoxue.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
    private View qivChoiceView;
    private View submitView;

    @UiThread
    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
        target.topBar = c.c(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        target.editDes = c.c(source, R.id.edit_des, "field 'editDes'", EditText.class);
        target.editPhone = c.c(source, R.id.edit_phone, "field 'editPhone'", EditText.class);
        View qiv_choiceView = c.b(source, R.id.qiv_choice, "field 'qivChoice' and method 'onViewClick'");
        target.qivChoice = c.a(qiv_choiceView, R.id.qiv_choice, "field 'qivChoice'", QMUIRadiusImageView2.class);
        qivChoiceView = qiv_choiceView;
        qiv_choiceView.setOnClickListener(new b() {
            @Override
            public void a(View p1) {
                target.onViewClick(p1);
            }
        });
        View btnSubmitView = c.b(source, R.id.btnSubmit, "method 'onViewClick'");
        submitView = btnSubmitView;
        btnSubmitView.setOnClickListener(new b() {
            @Override
            public void a(View p1) {
                target.onViewClick(p1);
            }
        });
    }

}
