/*
 * Builds its whole layout in code in onCreate: a vertical column holding the cover image, the
 * name, a fixed notice that call time is too short, and a full-width confirm text. Sizes are given
 * in dp and converted through the display density, so 24 dp at density 3 is 72 pixels. The confirm
 * listener is stored by a chained setter and read when the button is tapped, so it can be set
 * after the dialog is shown.
 */
package app.core.main.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Shown instead of starting a call when the order has too little call time left: the listener's cover and name and a
 * confirm button, which closes the dialog and runs the confirm listener.
 */
class CoverDialog(context: Context, private val cover: String?, private val name: String?) : Dialog(context) {
    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirmListener(listener: () -> Unit): CoverDialog {
        onConfirm = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dp = context.resources.displayMetrics.density
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding((24 * dp).toInt(), (24 * dp).toInt(), (24 * dp).toInt(), (16 * dp).toInt())
        }
        root.addView(SimpleDraweeView(context).apply { setImageURI(cover) }, LinearLayout.LayoutParams((72 * dp).toInt(), (72 * dp).toInt()))
        root.addView(TextView(context).apply {
            text = name
            textSize = 16f
            setPadding(0, (8 * dp).toInt(), 0, 0)
        })
        root.addView(TextView(context).apply {
            text = "剩余通话时长不足，暂时无法发起通话"
            textSize = 14f
            setPadding(0, (12 * dp).toInt(), 0, (16 * dp).toInt())
        })
        root.addView(TextView(context).apply {
            text = "知道了"
            textSize = 15f
            gravity = Gravity.CENTER
            setPadding(0, (8 * dp).toInt(), 0, (8 * dp).toInt())
            setOnClickListener {
                // Dismisses before calling the listener, so a listener that opens something else
                // does so with the dialog already gone.
                dismiss()
                onConfirm?.invoke()
            }
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        setContentView(root)
    }
}
