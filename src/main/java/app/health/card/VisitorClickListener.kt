/*
 * Click handler for the whole visitor card: passes the row's context and the card's
 * visitorDetailScheme to LoginRouter.openUrl.
 */
package app.health.card

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.data.bean.Card301Bean
import app.login.LoginRouter

class VisitorClickListener(private val holder: RecyclerView.ViewHolder, private val bean: Card301Bean) : View.OnClickListener {

    override fun onClick(v: View) {
        LoginRouter.openUrl(holder.itemView.context, bean.visitorDetailScheme)
    }
}
