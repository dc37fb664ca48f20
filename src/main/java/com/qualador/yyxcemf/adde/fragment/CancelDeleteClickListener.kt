package com.qualador.yyxcemf.adde.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * Closes the delete confirmation dialog and does nothing else, so the file and its row stay in
 * place.
 */
object CancelDeleteClickListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
