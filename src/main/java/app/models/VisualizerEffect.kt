package app.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A saved effect. The edit screen builds it positionally, so the field order is fixed. */
@Entity(tableName = "visualizer_effects")
data class VisualizerEffect(
    @PrimaryKey(autoGenerate = true) val id: Int? = null,
    val singleColor: Int = 0,
    val colorEnd: Int = 0,
    val colorStart: Int = 0,
    val spacing: Float,
    val height: Float,
    val scale: Float,
    val angle: Int,
    val patternIndex: Int,
    val isGradient: Boolean = false,
    val thirdColor: Int
)
