/*
 * Shows one bitmap row per IndexedItem and highlights the row that matches the stored visualizer
 * preference. Every bind rereads AppPref, so the highlight follows the preference once rows are
 * rebound. A tap on the label reports onSettingsApplied, while taps on either image report
 * onPatternSelected with the enabled flag taken from Settings2.prefDefaults at the same position,
 * so that list is indexed in step with the adapter's items.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.ImageRowBinding
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.R
import data.IndexedItem
import listeners.VisualizerSettingsListener
import app.prefs.Settings2

class VisualizerAdapter(
    private val context: Context, private val lstVisualizerList: ArrayList<IndexedItem>,
    private val visualizerAdapterClickEvent: VisualizerSettingsListener
) : RecyclerView.Adapter<VisualizerAdapter.VisualizerViewHolder>() {

    class VisualizerViewHolder(val binding: ImageRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VisualizerViewHolder {
        val binding = ImageRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VisualizerViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return lstVisualizerList.size
    }

    override fun onBindViewHolder(holder: VisualizerViewHolder, position: Int) {
        val currentItem = lstVisualizerList[position]

        // The stored visualizer only counts while the default visualizer is enabled
        val showVizDefault = AppPref.instance.getValue<Boolean>(Settings2.showVizDefaultKey)
        // If the flag is false or missing, the result is -1, which no position matches, so every
        // row shows the unselected style; if the flag is true and the stored value is 2, row 2 is
        // highlighted. The !! throws when the flag is true but no value is stored.
        val visualizerValue = if (showVizDefault == true) {
            AppPref.instance.getValue<Int>(Settings2.showVisualizerKey)!!
        } else {
            -1
        }

        holder.binding.imageThird.setImageBitmap(currentItem.bitmap)
        if (visualizerValue == position) {
            holder.binding.container.background = ContextCompat.getDrawable(context, R.drawable.selected_background)
            holder.binding.textView.text = context.getString(R.string.selected_label)
        } else {
            holder.binding.container.background = ContextCompat.getDrawable(context, R.drawable.unselected_background)
            holder.binding.textView.text = context.getString(R.string.select_label)
        }

        holder.binding.textView.setOnClickListener { visualizerAdapterClickEvent.onSettingsApplied(position, currentItem.id) }

        holder.binding.imageThird.setOnClickListener {
            // Requires prefDefaults to hold an entry for every adapter position that can be
            // tapped.
            visualizerAdapterClickEvent.onPatternSelected(position, currentItem.id, Settings2.prefDefaults[position].enabled)
        }
        holder.binding.imageFirst.setOnClickListener {
            visualizerAdapterClickEvent.onPatternSelected(position, currentItem.id, Settings2.prefDefaults[position].enabled)
        }
    }
}
