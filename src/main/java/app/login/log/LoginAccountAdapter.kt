/*
 * Binds saved PasswordLoginBean rows into layouts and views that ProxyUtils looks up by name at
 * run time. Besides the list it keeps only the highlighted account and the listener, and every row
 * action goes out through that listener.
 */
package app.login.log

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galravex.lib.db.login.PasswordLoginBean
import com.galravex.lib.db.login.PasswordLoginSql
import com.galravex.lib.util.ProxyUtils

/**
 * The saved-account drop-down of the password login screen: one row per saved account (the current
 * one in bold), a tap picks it, the delete icon forgets it. Deleting removes the row from the list
 * the screen was given (the presenter's own list) and from the saved accounts.
 */
class LoginAccountAdapter(private val list: List<PasswordLoginBean>, private val context: Context) :
    RecyclerView.Adapter<LoginAccountAdapter.AccountViewHolder>() {

    /**
     * Compared with each row's account at bind time; assigning it does not rebind rows, so set it
     * before the list is shown.
     */
    var currentAccount: String = ""
    /**
     * While null, taps do nothing and deletions still change the list and the saved accounts but
     * report to no one.
     */
    var actionListener: OnAccountActionListener? = null

    interface OnAccountActionListener {
        fun onItemClick(loginAccount: String, loginPassword: String)
        fun onDeleteAccount(accountListSize: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(ProxyUtils.getLayout(context, "item_psw_login_account"), parent, false)
        return AccountViewHolder(view)
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val bean = list[position]
        // A null account binds as an empty string, so a bean without an account is shown bold
        // while currentAccount keeps its empty default.
        val account = bean.account ?: ""
        holder.accountView.text = account
        holder.accountView.typeface = if (account == currentAccount) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        holder.itemView.setOnClickListener {
            actionListener?.onItemClick(account, bean.password ?: "")
        }
        holder.deleteView.setOnClickListener {
            // The position is read at click time, not captured at bind, because earlier deletions
            // shift the rows; NO_POSITION means the row is already leaving the list.
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            // The cast needs the list passed to the constructor to be mutable at run time, and
            // removing here changes that caller's list as well.
            val removed = (list as MutableList<PasswordLoginBean>).removeAt(index)
            PasswordLoginSql.delete(removed)
            // notifyItemRemoved moves the rows below up without a full rebind; the listener then
            // gets the new size, 0 after the last account goes.
            notifyItemRemoved(index)
            actionListener?.onDeleteAccount(list.size)
        }
    }

    override fun getItemCount(): Int = list.size

    inner class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a layout without these ids fail here, when the holder is created, rather
         * than later at bind time.
         */
        val accountView: TextView = itemView.findViewById(ProxyUtils.getControl(context, "tv_account"))!!
        val deleteView: ImageView = itemView.findViewById(ProxyUtils.getControl(context, "iv_delete"))!!
    }
}
