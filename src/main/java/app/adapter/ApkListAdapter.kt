package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.SwitchRowBinding
import listener.AppItemClickListener
import model.ApkItem

/**
 * The switch in each row only mirrors ApkItem.isSelected; a tap on the row is handed to the
 * listener.
 */
class ApkListAdapter(
    private val context: Context, private val lstApkList: ArrayList<ApkItem>,
    private val interfaceAppItemClicked: AppItemClickListener
) : RecyclerView.Adapter<ApkListAdapter.ApkViewHolder>() {

    class ApkViewHolder(val binding: SwitchRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApkViewHolder {
        val binding = SwitchRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ApkViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return lstApkList.size
    }

    override fun onBindViewHolder(holder: ApkViewHolder, position: Int) {
        val currentItem = lstApkList[position]

        holder.binding.imageView.setImageDrawable(currentItem.icon)
        holder.binding.labelText.setText(currentItem.name)

        // Not clickable, so taps land on rowLayout and the switch changes only when the list is
        // rebound.
        holder.binding.switchView.setClickable(false)
        holder.binding.switchView.setChecked(currentItem.isSelected)

        holder.binding.rowLayout.setOnClickListener {
            // Both branches make the same call, so the switch state does not change what the
            // listener receives.
            if (holder.binding.switchView.isChecked) {
                interfaceAppItemClicked.onAppItemClick(currentItem, position)
            } else {
                interfaceAppItemClicked.onAppItemClick(currentItem, position)
            }
        }
    }
}
