/*
 * Fills a RecyclerView with one row per DiagnosticEntity from a fixed list, using SettingsManager
 * values read afresh on every bind. The adapter inflates item_diagnosis_history and passes each
 * item, its position and the settings to ViewHolder.bind, which sets all of the row's views. Row 0
 * gets a highlighted date and card. The end date shows as a time alone when it is today, otherwise
 * as day, month and time. Speeds, coverage and 5 GHz interference labels and icons come from
 * ByteUtils and DiagnosticsHelper.
 */
package com.torsarix.homewifi.ui.diagnostics

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torsarix.homewifi.R
import com.torsarix.homewifi.data.model.DiagnosticEntity
import com.torsarix.homewifi.util.ByteUtils
import com.torsarix.homewifi.util.DateUtils
import com.torsarix.homewifi.util.SettingsManager
import com.torsarix.homewifi.util.dateTime
import com.torsarix.homewifi.util.formatDate
import com.torsarix.homewifi.util.gone
import com.torsarix.homewifi.util.visible

import kotlinx.android.synthetic.main.item_diagnosis_history.view.*

class DiagnosisHistoryAdapter(
        private val items: List<DiagnosticEntity>,
        private val settingsManager: SettingsManager
) : RecyclerView.Adapter<DiagnosisHistoryAdapter.ViewHolder>() {

    // Both are patterns for formatDate. DATE_FORMAT puts the day and month on one line and the
    // time on the next, and its result is uppercased at bind time.
    companion object {
        const val TIME_FORMAT = "HH:mm"
        const val DATE_FORMAT = "dd MMM\nHH:mm"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiagnosisHistoryAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_diagnosis_history, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: DiagnosisHistoryAdapter.ViewHolder, position: Int) {
        holder.bind(items[position], position, settingsManager)
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: DiagnosticEntity, position: Int, settingsManager: SettingsManager) {
            // Both branches set the date and card backgrounds because holders are recycled.
            // Without the else, a view first bound at position 0 would keep its highlight when
            // reused further down.
            if (position == 0) {
                view.textViewDate.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
                view.layoutCard.setBackgroundResource(R.drawable.background_card_diagnostic)
            } else {
                view.textViewDate.setBackgroundColor(ContextCompat.getColor(view.context, R.color.disable))
                view.layoutCard.background = null
            }

            val endDate = item.endDate.dateTime
            // When dateTime is null, the row falls through to the full date format rather than the
            // time-only one.
            if (endDate != null && DateUtils.isToday(endDate)) {
                view.textViewDate.text = item.endDate.formatDate(TIME_FORMAT)
            } else {
                view.textViewDate.text = item.endDate.formatDate(DATE_FORMAT).toUpperCase()
            }

            // The unit-less figure is computed once and reused both for the unstable-speed label
            // and as the number that addHumanReadableBitCountUnit completes with a unit.
            val bitsDownload = ByteUtils.humanReadableBitCountNoUnit(item.speedTestDownload * 1000)
            val bitsUpload = ByteUtils.humanReadableBitCountNoUnit(item.speedTestUpload * 1000)

            // Each branch sets the visibility of both views, so a recycled row never shows the
            // label and the layout together.
            if (settingsManager.unstableSpeedTest) {
                view.textViewStableSpeedOption.text = view.context.getString(
                        DiagnosticsHelper.getUnstableInternetLabel(bitsDownload.toDouble(), settingsManager.unstableDownloadSpeedTestLimit)
                )
                view.linearLayoutStableSpeedOption.gone()
                view.textViewStableSpeedOption.visible()
            } else {
                view.linearLayoutStableSpeedOption.visible()
                view.textViewStableSpeedOption.gone()
            }

            view.textViewBytesDownload.text = ByteUtils.addHumanReadableBitCountUnit(item.speedTestDownload * 1000, true, bitsDownload)
            view.textViewBytesUpload.text = ByteUtils.addHumanReadableBitCountUnit(item.speedTestUpload * 1000, true, bitsUpload)

            view.textViewCoverage.text = DiagnosticsHelper.getCoverageLabel(item)
            view.textViewCoverage.setCompoundDrawablesWithIntrinsicBounds(DiagnosticsHelper.getCoverageIcon(item), 0, 0, 0)

            view.textViewInterference.text = DiagnosticsHelper.getInterference5GhzLabel(item)
            view.textViewInterference.setCompoundDrawablesWithIntrinsicBounds(DiagnosticsHelper.getInterference5GhzIcon(item), 0, 0, 0)

            view.setOnClickListener { }
        }
    }

}
