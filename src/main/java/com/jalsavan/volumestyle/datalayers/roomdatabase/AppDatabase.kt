package com.jalsavan.volumestyle.datalayers.roomdatabase

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import model.TableSliderLayout
import slider.dao.TableSliderDao
import slider.dao.TableSliderDaoImpl

/**
 * The styles database. Room generates AppDatabase_Impl; the DAO is the hand-written
 * TableSliderDaoImpl, so styleDao() is not abstract.
 */
@Database(entities = [TableSliderLayout::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    private val styleDao: TableSliderDao by lazy { TableSliderDaoImpl(this) }

    fun styleDao(): TableSliderDao = styleDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        // The activities query on the main thread, so main-thread queries are allowed.
        fun getInstanceOfDb(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "volume_style.db")
                    .allowMainThreadQueries()
                    .build()
                    .also { instance = it }
            }
    }
}
