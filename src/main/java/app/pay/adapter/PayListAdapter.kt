/*
 * Shows pay methods from payList in a RecyclerView and reports a tap on a row's icon through
 * OnPayItemClickListener, passing the position and pay_way. Binding first fills the shared views
 * (name and folding), then picks the icon and promotion texts by pay_way, and then wires the icon
 * click. A folded row hides its main group until its more view is tapped. Layouts, drawables and
 * view ids are all looked up by name through ProxyUtils.
 */
package app.pay.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.galravex.lib.util.ProxyUtils
import com.galravex.pay.bean.PayListBean

class PayListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null means no rows: getItemCount returns 0, so onBindViewHolder is never called.
     */
    var payList: ArrayList<PayListBean>? = null

    var clickListener: OnPayItemClickListener? = null

    override fun getItemCount(): Int {
        return payList?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        payList?.let { list ->
            if (!list.isEmpty()) {
                // The position is in range only while payList still matches the size that
                // getItemCount last reported.
                val bean = list.get(position)
                if (holder is PayListViewHolder) {
                    bindCommonViews(holder, bean)

                    // pay_way 1, 5 or 22 uses the ali icon and is the only case that can show
                    // promotion texts; 2, 6 or 24 uses the wxchat icon; 12 uses hb_logo. Any other
                    // value clears the icon. All but the ali group hide the promotion texts.
                    when (bean.pay_way) {
                        1, 5, 22 -> {
                            holder.iconView.setImageResource(
                                ProxyUtils.getDrawable(
                                    context,
                                    "xqhy_icon_ali"
                                )
                            )
                            // Both promotion views are switched on first, then each is hidden
                            // again if its own text is empty, so an empty title with a non-empty
                            // channel leaves only the channel shown.
                            setPromotionVisible(holder, true)

                            if (bean.promotion_title.isEmpty()) {
                                holder.titleView.visibility = View.GONE
                            } else {
                                holder.titleView.visibility = View.VISIBLE
                                holder.titleView.text = bean.promotion_title
                            }
                            if (bean.promotion_channel.isEmpty()) {
                                holder.channelView.visibility = View.GONE
                            } else {
                                holder.channelView.visibility = View.VISIBLE
                                holder.channelView.text = bean.promotion_channel
                            }
                        }
                        2, 6, 24 -> {
                            holder.iconView.setImageResource(
                                ProxyUtils.getDrawable(
                                    context,
                                    "xqhy_icon_wxchat"
                                )
                            )
                            setPromotionVisible(holder, false)
                        }
                        else -> {
                            if (bean.pay_way == 12) {
                                holder.iconView.setImageResource(
                                    ProxyUtils.getDrawable(
                                        context,
                                        "hb_logo"
                                    )
                                )
                            } else {
                                holder.iconView.setImageDrawable(null)
                            }
                            setPromotionVisible(holder, false)
                        }
                    }
                    // Wired last, so the click uses the listener and position from this bind.
                    bindItemClick(holder, bean, position, clickListener)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(
            ProxyUtils.getLayout(context, "game_sdk_pay_list_item"),
            parent, false
        )
        return PayListViewHolder(inflate)
    }

    private fun bindCommonViews(holder: PayListViewHolder, data: PayListBean) {
        // 加载固定内容
        val folded: Boolean = data.folding == 1
        holder.foldGroup.visibility = if (folded) View.INVISIBLE else View.VISIBLE
        holder.moreView.visibility = if (folded) View.VISIBLE else View.GONE
        holder.nameView.text = data.main_title
        // Expanding only changes views, so rebinding a row with folding 1 collapses it again.
        holder.moreView.setOnClickListener {
            onFoldClick(holder, it)
        }
    }

    private fun dispatchItemClick(
        listener: OnPayItemClickListener?,
        position: Int,
        data: PayListBean,
        v: View,
    ) {
        // Only the position and pay_way reach the listener; a null listener drops the click.
        listener?.onClick(position, data.pay_way)
    }

    private fun bindItemClick(
        holder: PayListViewHolder,
        data: PayListBean,
        position: Int,
        listener: OnPayItemClickListener?,
    ) {
        // Only the icon reacts to taps, not the whole item.
        holder.iconView.setOnClickListener {
            dispatchItemClick(listener, position, data, it)
        }
    }

    private fun setPromotionVisible(holder: PayListViewHolder, show: Boolean) {
        // Both promotion views share one switch; GONE also frees their space.
        holder.channelView.visibility = if (show) View.VISIBLE else View.GONE
        holder.titleView.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun onFoldClick(holder: PayListViewHolder, view: View) {
        holder.foldGroup.visibility = View.VISIBLE
        holder.moreView.visibility = View.GONE
    }

    /**
     * Inner so it can use the adapter's context for name-based id lookups; the views are resolved
     * once per holder and reused on every rebind.
     */
    inner class PayListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView
        val nameView: TextView
        val titleView: TextView
        val channelView: TextView
        val moreView: TextView
        val foldGroup: Group

        init {
            iconView = itemView.findViewById(ProxyUtils.getControl(context, "img_pay_icon"))
            nameView = itemView.findViewById(ProxyUtils.getControl(context, "tv_pay_name"))
            titleView = itemView.findViewById(ProxyUtils.getControl(context, "tv_pay_title"))
            channelView = itemView.findViewById(ProxyUtils.getControl(context, "tv_pay_channel"))
            moreView = itemView.findViewById(ProxyUtils.getControl(context, "tv_pay_more"))
            foldGroup = itemView.findViewById(ProxyUtils.getControl(context, "game_group"))
        }
    }

    /**
     * 支付方式点击
     */
    interface OnPayItemClickListener {
        /**
         * position is the adapter position at bind time; payWay is the bean's pay_way, for example
         * 1, 2 or 12.
         */
        fun onClick(position: Int, payWay: Int)
    }
}
