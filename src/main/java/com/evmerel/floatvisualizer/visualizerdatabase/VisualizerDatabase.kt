/*
 * Provides one process-wide Room database of VisualizerEffect rows and exposes its DAO.
 * getInstance builds it lazily on first call, locking on the companion, from the application
 * context, with main-thread queries allowed.
 */
package com.evmerel.floatvisualizer.visualizerdatabase

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.models.VisualizerEffect
import dao.VisualizerDao

@Database(
    entities = [VisualizerEffect::class], version = 1, exportSchema = false
)
abstract class VisualizerDatabase : RoomDatabase() {
    abstract val visualizerDao: VisualizerDao

    companion object {
        @Volatile
        private var INSTANCE: VisualizerDatabase? = null

        fun getInstance(context: Context): VisualizerDatabase {
            var instance = INSTANCE
            if (instance == null) {
                synchronized(this) {
                    // Re-reading INSTANCE inside the lock stops two threads that both saw null
                    // from building two databases.
                    instance = INSTANCE ?: Room.databaseBuilder(
                        context.applicationContext, VisualizerDatabase::class.java , "visualizer_database"
                    ).allowMainThreadQueries().build()
                    INSTANCE = instance
                }
            }
            return instance!!
        }
    }
}
