package com.qualador.yyxcemf.adde.fragment;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.b;

final class ErrorDismissListener implements b.b_2 {
    public static final ErrorDismissListener INSTANCE = new ErrorDismissListener();

    @Override
    public final void a(QMUIDialog dialog, int i) {
        dialog.dismiss();
    }
}
