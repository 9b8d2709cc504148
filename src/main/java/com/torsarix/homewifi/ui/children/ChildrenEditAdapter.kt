/*
 * Shows stations in a list with a checkbox each for parental control, and records the user's
 * choices in parentalPendingActions without changing the station entities. The map is keyed by
 * station id and holds a copy of the station's profile with the new flag. When a row is bound, a
 * pending entry overrides the profile's own flag, so edits survive scrolling and calls to
 * submitList. Other code reads the map to apply the changes.
 */
package com.torsarix.homewifi.ui.children

import android.support.v4.util.ArrayMap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.torsarix.homewifi.R
import com.torsarix.homewifi.data.model.StationEntity
import com.torsarix.homewifi.data.model.StationProfileEntity
import com.torsarix.homewifi.util.StationEntityHelper
import com.torsarix.homewifi.util.tint

import timber.log.Timber

class ChildrenEditAdapter : RecyclerView.Adapter<ChildrenEditAdapter.ChildrenEditViewHolder>() {

    /**
     * A null value, which the checkbox listener stores when a station has no profile, counts as no
     * change when a row is bound.
     */
    val parentalPendingActions: ArrayMap<String, StationProfileEntity?> = ArrayMap()
    private val items: MutableList<StationEntity> = mutableListOf()

    /**
     * Pending actions are kept, so queued edits still apply to stations with the same id.
     */
    fun submitList(items: List<StationEntity>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    // Queues parental control to be switched off for every device that currently has it on
    fun clear() {
        // Clearing first drops any earlier toggles, so stations switched on but not yet saved are
        // no longer queued.
        parentalPendingActions.clear()
        items.forEach {
            if (it.stationProfile?.parentalControl == true) {
                parentalPendingActions[it.id] = it.stationProfile?.copy(parentalControl = false)
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildrenEditViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_children_edit, parent, false)
        return ChildrenEditViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ChildrenEditViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ChildrenEditViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(device: StationEntity) {
            itemView.run {
                findViewById<TextView>(R.id.childrenEditName).text = StationEntityHelper.decorateAlias(context, device)
                // For example, a profile with parental control off and a pending copy with it on
                // shows as checked.
                var isParental = device.stationProfile?.parentalControl == true
                if (parentalPendingActions[device.id] != null) {
                    isParental = parentalPendingActions[device.id]!!.parentalControl
                }
                // Remove the recycled row's listener first; otherwise setting isChecked would fire
                // it and queue an action under the previous station's id.
                findViewById<CheckBox>(R.id.childrenEditEnabled).setOnCheckedChangeListener(null)
                findViewById<CheckBox>(R.id.childrenEditEnabled).isChecked = isParental
                drawIfDeviceIsParental(findViewById(R.id.childrenEditIsParental), isParental, device.isOnline)
                // Only registered stations get a type icon; any other state, or a missing profile,
                // shows the unknown-device image.
                if (device.stationProfile?.state != StationProfileEntity.State.REGISTERED) {
                    findViewById<ImageView>(R.id.wifiPointType).setImageResource(R.drawable.img_device_unknown)
                } else {
                    findViewById<ImageView>(R.id.wifiPointType).setImageResource(StationEntityHelper.getDeviceIcon(device.stationProfile?.type))
                }

                if (device.isOnline) {
                    findViewById<ImageView>(R.id.wifiPointType).
                            drawable.tint(context, R.color.colorAccent)
                } else {
                    findViewById<ImageView>(R.id.wifiPointType).
                            drawable.tint(context, R.color.disable)
                }

                // The latest toggle replaces any earlier entry for this station.
                findViewById<CheckBox>(R.id.childrenEditEnabled).setOnCheckedChangeListener { _, checked ->
                    Timber.i("Changed ${device.id} to $checked")
                    drawIfDeviceIsParental(findViewById(R.id.childrenEditIsParental), checked, device.isOnline)
                    if (parentalPendingActions.containsKey(device.id)) {
                        parentalPendingActions.remove(device.id)
                    }
                    parentalPendingActions[device.id] = device.stationProfile?.copy(parentalControl = checked)
                }
                // Tapping anywhere on the row goes through the checkbox listener, so it queues the
                // change too.
                setOnClickListener {
                    findViewById<CheckBox>(R.id.childrenEditEnabled).toggle()
                }
            }
        }

        /**
         * The badge is shown only when parental control is on; its image depends on whether the
         * station is online.
         */
        fun drawIfDeviceIsParental(view: ImageView, isParental: Boolean, isOnline: Boolean) {
            view.visibility = if (isParental) View.VISIBLE else View.GONE
            view.setImageResource(if (isOnline) R.drawable.ic_parental_enabled else R.drawable.ic_parental_disabled)
        }
    }
}
