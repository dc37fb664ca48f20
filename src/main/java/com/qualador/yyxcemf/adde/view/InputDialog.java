/*
 * A CustomDialog-styled dialog showing dialog_input, where the close and save buttons both dismiss
 * it. initView must run after setContentView, since findViewById needs the content to exist.
 */
package com.qualador.yyxcemf.adde.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zuoye.jinglin.luoxue.R;

public class InputDialog extends Dialog {

    public InputDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onSaveClick(View view) {
        dismiss();
    }

    private void initView() {
        // Both ids must be present in dialog_input, or this lookup returns null.
        findViewById(R.id.close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.save).setOnClickListener(this::onSaveClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_input);
        initView();
    }

}
