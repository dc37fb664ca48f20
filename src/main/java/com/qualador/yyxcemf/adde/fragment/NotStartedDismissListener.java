/*
 * Shared stateless dialog action that only dismisses its dialog; confirmRecord attaches it to the
 * "not started or ended" message when the path is empty.
 */
package com.qualador.yyxcemf.adde.fragment;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class NotStartedDismissListener implements QMUIDialogAction.ActionListener {
    public static final NotStartedDismissListener INSTANCE = new NotStartedDismissListener();

    @Override
    public final void onClick(QMUIDialog dialog, int i) {
        dialog.dismiss();
    }
}
