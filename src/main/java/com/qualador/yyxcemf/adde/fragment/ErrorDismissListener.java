/*
 * Shared stateless dialog action that only dismisses its dialog; confirmRecord attaches it to the
 * "save failed, cannot confirm" message.
 */
package com.qualador.yyxcemf.adde.fragment;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class ErrorDismissListener implements QMUIDialogAction.ActionListener {
    public static final ErrorDismissListener INSTANCE = new ErrorDismissListener();

    @Override
    public final void onClick(QMUIDialog dialog, int i) {
        dialog.dismiss();
    }
}
