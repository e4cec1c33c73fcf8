package com.evmerel.floatvisualizer.visualizerdatabase

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import dao.VisualizerDao

@Database(
    entities = [VisualizerEntity::class], version = 1, exportSchema = false
)
abstract class VisualizerDatabase : RoomDatabase() {
    abstract fun getVisualizerDao(): VisualizerDao?

    companion object {
        private var INSTANCE: VisualizerDatabase? = null

        fun getDatabase(context: Context): VisualizerDatabase? {
            var instance = INSTANCE
            if (instance == null) {
                synchronized(this) {
                    instance = Room.databaseBuilder(
                        context.applicationContext, VisualizerDatabase::class.java , "visualizer_database"
                    ).c().d()
                    INSTANCE = instance
                }
            }
            return instance
        }
    }
}
