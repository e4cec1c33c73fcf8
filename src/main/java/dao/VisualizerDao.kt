/*
 * Room access to the visualizer_effects table: it reads every row, inserts and updates whole
 * effects, and deletes by id.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import app.models.VisualizerEffect

@Dao
interface VisualizerDao {
    @Query("SELECT * FROM visualizer_effects")
    fun getAll(): List<VisualizerEffect>

    @Query("SELECT * FROM visualizer_effects")
    fun getAllEffects(): List<VisualizerEffect>

    /**
     * Returns the row id that Room assigns to the inserted effect.
     */
    @Insert
    fun insertEffect(effect: VisualizerEffect): Long

    @Update
    fun updateEffect(effect: VisualizerEffect)

    @Query("DELETE FROM visualizer_effects WHERE id = :id")
    fun delete(id: Int)
}
