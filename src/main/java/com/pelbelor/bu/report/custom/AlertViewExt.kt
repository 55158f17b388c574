package com.pelbelor.bu.report.custom

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.irozon.alertview.AlertActionStyle
import com.irozon.alertview.AlertStyle
import com.irozon.alertview.objects.AlertAction

/**
 * Builds a dialog with a title, a message and one button per added action. Up to three actions
 * with different styles become the positive, negative and neutral buttons; otherwise the actions
 * are listed one under another. A tap runs the action's listener and closes the dialog. Every
 * style is shown as such a dialog (the callers pass AlertStyle.DIALOG).
 */
class AlertViewExt(
    private val title: String,
    private val message: String,
    @Suppress("UNUSED_PARAMETER") style: AlertStyle
) {
    /**
     * Actions appear in the order they were added; in the list form, a tap's index refers to this
     * order.
     */
    private val actions = ArrayList<AlertAction>()

    fun addAction(action: AlertAction): AlertViewExt {
        actions.add(action)
        return this
    }

    /**
     * Gives Java callers show(activity), with cancelable set to true.
     */
    @JvmOverloads
    fun show(activity: AppCompatActivity, cancelable: Boolean = true) {
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setCancelable(cancelable)
        val styles = actions.map { it.style }
        // A repeated style would map two actions to the same button, and the second would replace
        // the first; such sets and those over three go to the list form.
        if (actions.size <= 3 && styles.distinct().size == styles.size) {
            if (message.isNotEmpty()) builder.setMessage(message)
            for (action in actions) {
                // Each listener captures its own action.
                val listener = DialogInterface.OnClickListener { dialog, _ ->
                    action.action.onActionClick(action)
                    dialog.dismiss()
                }
                when (action.style) {
                    AlertActionStyle.POSITIVE -> builder.setPositiveButton(action.title, listener)
                    AlertActionStyle.NEGATIVE -> builder.setNegativeButton(action.title, listener)
                    else -> builder.setNeutralButton(action.title, listener)
                }
            }
        } else {
            // A dialog with a list cannot show a message too, so the message goes into the title.
            if (message.isNotEmpty()) builder.setTitle(if (title.isEmpty()) message else "$title\n$message")
            // which indexes actions, because the item array is built from them in the same order.
            builder.setItems(actions.map { it.title }.toTypedArray()) { dialog, which ->
                actions[which].action.onActionClick(actions[which])
                dialog.dismiss()
            }
        }
        builder.show()
    }
}
