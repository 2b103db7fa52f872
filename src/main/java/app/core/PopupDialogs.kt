/*
 * Builds and shows the app's modal pop-ups, each a plain Dialog inflated from its own layout.
 * Every function sizes the window the same way: it copies the current attributes, makes the window
 * background transparent so only the layout draws, and sets the width to the screen width less a
 * twentieth or a tenth. Buttons run the caller's callback first and then close the dialog. Most
 * dialogs also block closing by an outside touch and take over the back key. Nothing is returned,
 * so callers learn the outcome only through the listeners they pass in.
 */
package app.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ColorPickerAdapter
import com.common.module.utils.SCREEN_WIDTH
import com.jalsavan.volumestyle.R
import listeners.ThemeChangeListener
import com.jalsavan.volumestyle.R.id as ViewIds

fun showThemeDialog(context: Context, isDarkMode: Boolean,
                    themeChangeListener: ThemeChangeListener) {
    val dialogThemesChange = Dialog(context)
    dialogThemesChange.setContentView(R.layout.dialog_for_change_app_themes)

    // lp starts as a copy of the window's attributes, so only width and height change. The
    // MATCH_PARENT width is then overwritten with a pixel width: SCREEN_WIDTH 1080 gives 1080 -
    // 1080/20 = 1080 - 54 = 1026. Integer division applies, so 1079 gives 1079 - 53 = 1026. If
    // window is null, the dialog keeps its theme's size.
    val lp = WindowManager.LayoutParams()
    dialogThemesChange.window?.let { w ->
        lp.copyFrom(w.attributes)
        w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = SCREEN_WIDTH - (SCREEN_WIDTH / 20)

        w.attributes = lp
    }

    val updateBtn = dialogThemesChange.findViewById<AppCompatButton>(R.id.btnOk)
    val cancelBtn = dialogThemesChange.findViewById<AppCompatButton>(R.id.btnCancel)

    // The initial check is set before the listeners below are attached, so it does not fire them.
    // Reversing the order would dismiss the dialog and report a theme change as soon as it opened.
    if (isDarkMode) dialogThemesChange.findViewById<RadioButton>(ViewIds.radioOn).isChecked = true
    else if (!isDarkMode) dialogThemesChange.findViewById<RadioButton>(ViewIds.radioOff).isChecked = true

    // Any change dismisses the dialog first. The listener is told only when this button becomes
    // checked, so an event with isChecked false just closes the dialog. radioOn reports true and
    // radioOff reports false.
    dialogThemesChange.findViewById<RadioButton>(ViewIds.radioOn)
        .setOnCheckedChangeListener { _, isChecked ->
            dialogThemesChange.dismiss()
            if (isChecked) themeChangeListener.onThemeChanged(true)
        }

    dialogThemesChange.findViewById<RadioButton>(ViewIds.radioOff)
        .setOnCheckedChangeListener { _, isChecked ->
            dialogThemesChange.dismiss()
            if (isChecked) themeChangeListener.onThemeChanged(false)
        }

    // Both buttons only cancel the dialog; the theme changes only when a radio button is picked.
    updateBtn.setOnClickListener { dialogThemesChange.cancel() }
    cancelBtn.setOnClickListener { dialogThemesChange.cancel() }

    // The listener returns true for every key, so all key events are consumed: back cancels the
    // dialog and other keys do nothing while it shows.
    dialogThemesChange.setOnKeyListener { _, keyCode, _ ->
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogThemesChange.cancel() }
        true
    }

    dialogThemesChange.setCanceledOnTouchOutside(false)
    dialogThemesChange.show()
}

fun showBuyAdFreePending(context: Context) {
    val dialog = Dialog(context)
    dialog.setContentView(R.layout.dialog_buy_adfree_pending)

    val lp = WindowManager.LayoutParams()
    dialog.window?.let { w ->
        lp.copyFrom(w.attributes)
        w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // With the tenth margin, 1080 - 1080/10 = 972 px.
        lp.width = SCREEN_WIDTH - (SCREEN_WIDTH / 10)
        w.attributes = lp
    }
    // The dialog is not cancelable, so back and outside touches leave it open; tapping tvBuy is
    // the only way to close it.
    dialog.setCancelable(false)
    val buyBtn = dialog.findViewById<AppCompatTextView>(R.id.tvBuy)
    buyBtn.setOnClickListener { dialog.dismiss() }

    dialog.show()
}

fun Context.showUpdateCheckDialog() {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_update_check_temp)
    val lp = WindowManager.LayoutParams()
    dialog.window?.let { w ->
        lp.copyFrom(w.attributes)
        w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = SCREEN_WIDTH - (SCREEN_WIDTH / 10)

        w.attributes = lp
    }

    val ok = dialog.findViewById<TextView>(R.id.tvUpdateNow)
    val later = dialog.findViewById<TextView>(R.id.tvLater)
    ok.setOnClickListener {
        // Runs before the dialog is cancelled, with this Context as the receiver.
        openPlayStoreListing()
        dialog.cancel()
    }
    later.setOnClickListener { dialog.cancel() }
    // No key listener is set here, so back uses the Dialog's default cancel handling while outside
    // touches are blocked.
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

fun showPermissionDialog(
    context: Context?,
    whichPermission: String,
    onOkClick: View.OnClickListener,
    cancelClick: View.OnClickListener
) {
    // A null context throws a NullPointerException here, before any dialog is created.
    val dialog = Dialog(context!!)
    dialog.setContentView(R.layout.dialog_for_restore_and_item)

    val lp = WindowManager.LayoutParams()
    dialog.window?.let { w ->
        lp.copyFrom(w.attributes)
        w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = SCREEN_WIDTH - (SCREEN_WIDTH / 10)
        w.attributes = lp
    }


    val okBtn = dialog.findViewById<AppCompatButton>(R.id.btnOk)
    val cancelBtn = dialog.findViewById<AppCompatButton>(R.id.btnCancel)
    val title = dialog.findViewById<AppCompatTextView>(R.id.dialogTitle)
    val msg = dialog.findViewById<AppCompatTextView>(R.id.dialogText)

    // whichPermission is compared by string value with the two AppConfig keys; any other value
    // leaves the layout's own title and text.
    if (whichPermission == AppConfig.forAccessibilityKey) {
        title.text = context.getText(R.string.accessibility_permission)
        msg.text = context.getText(R.string.accessibility_permission_is_required_to_enable_control_of_volume_keys)
    } else if (whichPermission == AppConfig.forNotificationKey) {
        title.text = context.getText(R.string.notification_permission)
        msg.text = context.getText(R.string.notification_permission_is_required_to_enable_control_of_volume_keys)
    }

    okBtn.setOnClickListener {
        onOkClick.onClick(it)
        dialog.cancel()
    }

    cancelBtn.setOnClickListener {
        cancelClick.onClick(it)
        dialog.cancel()
    }
    // Back is routed through cancelClick with the same btnCancel view that a tap would pass, so
    // callers can handle both paths alike. btn!! throws if the layout has no btnCancel. All keys
    // are consumed because the listener returns true.
    dialog.setOnKeyListener { _, keyCode, _ ->
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val btn = dialog.findViewById<AppCompatButton>(ViewIds.btnCancel)
            cancelClick.onClick(btn!!)
            dialog.cancel()
        }
        true
    }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

fun Context.showInternetConnectionDialog() {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_internet_connection)

    val lp = WindowManager.LayoutParams()
    dialog.window?.let { w ->
        lp.copyFrom(w.attributes)
        w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = SCREEN_WIDTH - (SCREEN_WIDTH / 10)
        w.attributes = lp
    }

    // Only the close icon dismisses the dialog. No key listener or cancelable change is made, so
    // the back key follows the Dialog's default handling.
    val closeIv = dialog.findViewById<AppCompatImageView>(R.id.ivClose)
    closeIv.setOnClickListener {
        dialog.dismiss()
    }

    dialog.show()
}

fun showColorPickerDialog(context: Context?, okAction: View.OnClickListener?, colorAdapter: ColorPickerAdapter) {
    val dialog = Dialog(context!!)
    dialog.setContentView(R.layout.dialog_for_color_picker)
    // The caller's adapter is attached as given. This function reads nothing from it, so the ok
    // callback must get the chosen color through the caller's own reference.
    dialog.findViewById<RecyclerView>(R.id.rvColors).adapter = colorAdapter

    val lp = WindowManager.LayoutParams()
    dialog.window?.let { w ->
        lp.copyFrom(w.attributes)
        w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = SCREEN_WIDTH - (SCREEN_WIDTH / 20)
        w.attributes = lp
    }

    val ok = dialog.findViewById<AppCompatTextView>(R.id.tvOk)

    val cancel = dialog.findViewById<AppCompatTextView>(R.id.tvCancel)

    // okAction!! is checked only when ok is tapped, so a null okAction throws then, not when the
    // dialog opens. Cancel and back close the dialog without any callback.
    ok.setOnClickListener {
        okAction!!.onClick(it)
        dialog.cancel()
    }
    cancel.setOnClickListener { dialog.cancel() }
    dialog.setOnKeyListener { _, keyCode, _ ->
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.cancel() }
        true
    }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

fun showResetDataDialog(context: Context?, okAction: View.OnClickListener?) {
    val dialog = Dialog(context!!)
    dialog.setContentView(R.layout.dialog_for_reset_edited_setting_and_restore_default_data)

    val lp = WindowManager.LayoutParams()
    dialog.window?.let { w ->
        lp.copyFrom(w.attributes)
        w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = SCREEN_WIDTH - (SCREEN_WIDTH / 20)

        w.attributes = lp
    }

    val ok = dialog.findViewById<AppCompatButton>(R.id.btnOk)
    val cancel = dialog.findViewById<AppCompatButton>(R.id.btnCancel)

    // okAction runs before cancel, so it executes while the dialog is still showing; a null
    // okAction throws on the tap. Cancel and back close the dialog with no callback.
    ok.setOnClickListener {
        okAction!!.onClick(it)
        dialog.cancel()
    }

    cancel.setOnClickListener { dialog.cancel() }
    dialog.setOnKeyListener { _, keyCode, _ ->
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.cancel()
        }
        true
    }
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}
