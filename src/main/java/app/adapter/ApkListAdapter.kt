package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.SwitchRowBinding
import listeners.AppSelectionListener
import models.AppModel

/**
 * The switch in each row only mirrors AppModel.isChecked; a tap on the row is handed to the
 * listener.
 */
class ApkListAdapter(
    private val context: Context, private val lstApkList: ArrayList<AppModel>,
    private val interfaceAppItemClicked: AppSelectionListener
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
        holder.binding.textView.setText(currentItem.label)

        // Not clickable, so taps land on layoutRow and the switch changes only when the list is
        // rebound.
        holder.binding.switcher.setClickable(false)
        holder.binding.switcher.setChecked(currentItem.isChecked)

        holder.binding.layoutRow.setOnClickListener {
            // Both branches make the same call, so the switch state does not change what the
            // listener receives.
            if (holder.binding.switcher.isChecked) {
                interfaceAppItemClicked.onAppSelected(currentItem, position)
            } else {
                interfaceAppItemClicked.onAppSelected(currentItem, position)
            }
        }
    }
}
