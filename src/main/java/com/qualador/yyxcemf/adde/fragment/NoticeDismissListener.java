/*
 * Shared stateless dialog action that only dismisses its dialog; confirmRecord attaches it when no
 * save result has arrived yet.
 */
package com.qualador.yyxcemf.adde.fragment;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class NoticeDismissListener implements QMUIDialogAction.ActionListener {
    public static final NoticeDismissListener INSTANCE = new NoticeDismissListener();

    @Override
    public final void onClick(QMUIDialog dialog, int i) {
        dialog.dismiss();
    }
}
