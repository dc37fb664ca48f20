package com.qualador.yyxcemf.adde.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * Closes the dialog and does nothing else; the rename dialog uses it as its cancel action.
 */
internal object CancelClickListener : QMUIDialogAction.ActionListener {
   override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
