/*
 * Turns a list of ColorPalette entries into clickable card swatches. Each bind reads isTinted to
 * choose between a single-color tinted swatch drawable and a two-color gradient, then applies the
 * entry's isSelected frame and shows the extra image only on the last row. A card tap reports its
 * position and the isSelectable flag to the ColorSelectionListener, which decides what selection
 * means.
 */
package app.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.CardContainerBinding
import com.evmerel.floatvisualizer.R
import data.ColorPalette
import listeners.ColorSelectionListener

class ColorPickerAdapter(
    private val context: Context, private val lstColors: ArrayList<ColorPalette>,
    private val colorPickerAdapterClick: ColorSelectionListener, private var isTinted: Boolean,
    private var isSelectable: Boolean
) : RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder>() {

    class ColorViewHolder(val binding: CardContainerBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val binding = CardContainerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ColorViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return lstColors.size
    }

    /**
     * Only flips the flag; rows already on screen keep their old style until the caller has them
     * rebound.
     */
    fun setTinted(tinted: Boolean) {
        isTinted = tinted
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        // Reset first because holders are recycled; only the last position turns it back on below.
        holder.binding.imageView.visibility = View.GONE

        if (isTinted) {
            holder.binding.rowContent.visibility = View.VISIBLE

            val drawable = ContextCompat.getDrawable(context, R.drawable.color_swatch)!!
            // mutate gives this row its own drawable state, so the tint does not spread to other
            // swatches loaded from the same resource.
            val wrappedDrawable = DrawableCompat.wrap(drawable).mutate()
            val unwrappedDrawable = DrawableCompat.unwrap<Drawable>(wrappedDrawable).mutate()
            DrawableCompat.setTint(unwrappedDrawable, lstColors[position].color)

            holder.binding.rowContent.background = unwrappedDrawable
        } else {
            // gradientEnd is only used in this untinted branch, as the right end of a
            // left-to-right gradient.
            val gradientColors = intArrayOf(lstColors[position].color, lstColors[position].gradientEnd)
            val gd = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors)
            gd.cornerRadius = context.resources.getDimension(R.dimen.corner_radius)

            holder.binding.rowContent.background = gd
        }

        // With 5 colors, only position 4 shows the image.
        if (position == lstColors.size - 1) {
            holder.binding.imageView.visibility = View.VISIBLE
        }

        if (lstColors[position].isSelected) {
            holder.binding.container.setBackgroundResource(R.drawable.selected_frame)
        } else {
            // Cleared explicitly so a recycled holder does not keep a previous row's frame.
            holder.binding.container.background = null
        }

        holder.binding.card.setOnClickListener {
            // position is captured at bind time, so the callback gets the index this row was last
            // bound with.
            colorPickerAdapterClick.onColorItemClick(position, isSelectable)
        }
    }
}
