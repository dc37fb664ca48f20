/*
 * Binds FeedbackActivity's views by id from the given root view and routes clicks on the image
 * view and the submit button to onViewClick through debouncing listeners. Each required lookup
 * fails when its id is missing or has the wrong type, and the field or method name goes into the
 * message.
 */
package com.qualador.yyxcemf.adde.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zuoye.jinglin.luoxue.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
    /**
     * References to the two clickable views, set in the constructor.
     */
    private View qivChoiceView;
    private View submitView;

    @UiThread
    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        target.editDes = Utils.findRequiredViewAsType(source, R.id.edit_des, "field 'editDes'", EditText.class);
        target.editPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhone'", EditText.class);
        View qiv_choiceView = Utils.findRequiredView(source, R.id.qiv_choice, "field 'qivChoice' and method 'onViewClick'");
        target.qivChoice = Utils.castView(qiv_choiceView, R.id.qiv_choice, "field 'qivChoice'", QMUIRadiusImageView2.class);
        qivChoiceView = qiv_choiceView;
        // Both click targets share onViewClick, which tells them apart by view id.
        qiv_choiceView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onViewClick(p1);
            }
        });
        // The submit button is not stored on the activity; only its click is bound.
        View btnSubmitView = Utils.findRequiredView(source, R.id.btnSubmit, "method 'onViewClick'");
        submitView = btnSubmitView;
        btnSubmitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onViewClick(p1);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
