/*
 * Keeps one data observer on the current adapter, moving it from the old adapter to the new one in
 * setAdapter, and after each reported change or a new empty view decides whether the list or the
 * empty view is shown. setEmptyData fills a layout holding the ids tv_empty_title, tv_empty_desc
 * and btn_empty_action, and does nothing until setEmptyView has been called.
 */
package com.common.module.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.R

/**
 * A RecyclerView that shows its empty view instead of itself while the adapter has no items.
 */
class CustomRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var emptyView: View? = null

    /**
     * Only full changes, inserts and removals are observed; moves and range changes keep the item
     * count, so the empty state cannot change.
     */
    private val emptyObserver = object : AdapterDataObserver() {
        override fun onChanged() = checkIfEmpty()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = checkIfEmpty()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = checkIfEmpty()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Unregistering from the old adapter first stops its later changes from toggling this
        // view.
        getAdapter()?.unregisterAdapterDataObserver(emptyObserver)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(emptyObserver)
        checkIfEmpty()
    }

    fun setEmptyView(view: View) {
        emptyView = view
        checkIfEmpty()
    }

    /**
     * Fills the empty view's title, description and button; a tap on the empty view (or its
     * button) runs onClick.
     */
    fun setEmptyData(
        title: String,
        desc: String,
        buttonText: Int,
        isButtonVisiable: Boolean,
        onClick: () -> Unit
    ) {
        val view = emptyView ?: return
        view.findViewById<TextView>(R.id.tv_empty_title)!!.text = title
        view.findViewById<TextView>(R.id.tv_empty_desc)!!.text = desc
        val button = view.findViewById<TextView>(R.id.btn_empty_action)!!
        // buttonText is a string resource id, not text.
        button.setText(buttonText)
        button.visibility = if (isButtonVisiable) View.VISIBLE else View.GONE
        button.setOnClickListener { onClick() }
        view.setOnClickListener { onClick() }
    }

    private fun checkIfEmpty() {
        // A null adapter counts as empty.
        val isEmpty = adapter == null || adapter!!.itemCount == 0
        emptyView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
        // With no empty view set, the list stays visible even when empty, so the screen never ends
        // up with neither shown.
        visibility = if (isEmpty && emptyView != null) View.GONE else View.VISIBLE
    }
}
