package app.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.ImageTextRowBinding
import app.listeners.EffectRowListener
import app.models.VisualizerEffect
import app.prefs.Settings2
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.R

/**
 * One row per saved effect: the preview, an edit image, a delete image (through the confirm
 * dialog) and the select label.
 */
class EffectAdapter(
    private val context: Context, private var lstEffects: ArrayList<Pair<VisualizerEffect, Bitmap>>,
    private val effectAdapterClickEvent: EffectRowListener
) : RecyclerView.Adapter<EffectAdapter.EffectViewHolder>() {

    class EffectViewHolder(val binding: ImageTextRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        val binding = ImageTextRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return EffectViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return lstEffects.size
    }

    /**
     * The list is taken as it is (the screen may pass the very list the adapter already holds).
     */
    fun updateItems(items: ArrayList<Pair<VisualizerEffect, Bitmap>>) {
        lstEffects = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        val effect = lstEffects[position].first
        val id = effect.id ?: 0

        // A saved effect is the applied one only while the default visualizer is off.
        val selectedId = if (AppPref.instance.getValue<Boolean>(Settings2.showVizDefaultKey, false) == false) {
            AppPref.instance.getValue<Int>(Settings2.selectedVizIndexKey, 0)
        } else {
            -1
        }

        holder.binding.imageThird.setImageBitmap(lstEffects[position].second)
        if (selectedId == effect.id) {
            holder.binding.container.background = ContextCompat.getDrawable(context, R.drawable.selected_background)
            holder.binding.textView.text = context.getString(R.string.selected_label)
        } else {
            holder.binding.container.background = ContextCompat.getDrawable(context, R.drawable.unselected_background)
            holder.binding.textView.text = context.getString(R.string.select_label)
        }

        holder.binding.textView.setOnClickListener { effectAdapterClickEvent.onSelect(position, id) }

        holder.binding.imageThird.setOnClickListener {
            effectAdapterClickEvent.onEdit(id, position, effect.isGradient)
        }
        holder.binding.imageFirst.setOnClickListener {
            effectAdapterClickEvent.onEdit(id, position, effect.isGradient)
        }
        holder.binding.imageSecond.setOnClickListener { effectAdapterClickEvent.onDelete(id, position) }
    }
}
