/*
 * Shared stateless dialog action that only dismisses its dialog; confirmRecord attaches it to the
 * saved-path message after a successful save.
 */
package com.qualador.yyxcemf.adde.fragment;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class SavePathDismissListener implements QMUIDialogAction.ActionListener {
    public static final SavePathDismissListener INSTANCE = new SavePathDismissListener();

    @Override
    public final void onClick(QMUIDialog dialog, int i) {
        dialog.dismiss();
    }
}
