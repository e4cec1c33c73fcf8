package data

import android.graphics.Bitmap

/** One pattern preview of the visualizer list: the pattern index and its bitmap. */
data class IndexedItem(val id: Int, val bitmap: Bitmap)
