/*
 * Builds the dialog once, at construction, as a horizontal row of a spinner and the message;
 * show() returns the same instance, so a caller can construct, show and keep one reference for the
 * later dismiss().
 */
package widget

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * A modal spinner with a message, shown while a request runs.
 */
class LoadingDialog(context: Context, message: String) {
    private val dialog: AlertDialog = AlertDialog.Builder(context)
        .setView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            // setPadding takes raw pixels, so the 48 and 32 paddings are not scaled by screen
            // density.
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(TextView(context).apply { text = message; setPadding(32, 0, 0, 0) })
        })
        .setCancelable(false)
        .create()

    fun show(): LoadingDialog {
        dialog.show()
        return this
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
