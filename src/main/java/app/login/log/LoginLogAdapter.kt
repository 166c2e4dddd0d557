/*
 * Shows a fixed list of log entries in a RecyclerView, each row giving the entry's content and its
 * time of day. The layout and both text views are looked up by name through ProxyUtils.
 */
package app.login.log

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.bean.LogBean
import java.text.SimpleDateFormat
import java.util.Date

internal class LoginLogAdapter(var context: Context, private var logList: List<LogBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(ProxyUtils.getLayout(context, "item_log_look"), parent, false)
        return LogViewHolder(context, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever makes LogViewHolder.
        val logViewHolder = holder as LogViewHolder
        logViewHolder.contentView.text = logList[position].content

        val time = logList[position].time
        // The time is taken as epoch milliseconds and shown in the device's time zone, so
        // 3,600,000 reads 01:00:00 in UTC; the date is dropped, so entries from different days can
        // show the same text.
        val date = Date(time)
        val format = SimpleDateFormat("HH:mm:ss")
        val dateString = format.format(date)
        logViewHolder.timeView.text = dateString

    }

    override fun getItemCount(): Int {
        return logList.size
    }

    class LogViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contentView: TextView = itemView.findViewById(ProxyUtils.getControl(context, "tv_content"))
        var timeView: TextView = itemView.findViewById(ProxyUtils.getControl(context, "tv_time"))
    }
}
