/*
 * Keeps one cached string in a file in the app's private data directory, named by
 * AppConfig.adDataFileKey. Writing replaces the whole file, reading returns its full text or an
 * empty string, and deleting removes it so the next read gives an empty string.
 */
package app.core

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException

fun Context.writeCacheFile(mJsonResponse: String) {
    try {
        // FileWriter without append mode truncates the file, so each call replaces the earlier
        // content.
        FileWriter(applicationInfo.dataDir + "/" + AppConfig.adDataFileKey).use { writer ->
            writer.write(mJsonResponse)
            writer.flush()
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

fun Context.readCacheFile(): String {
    var strLine = ""
    try {
        val file = File(applicationInfo.dataDir + "/" + AppConfig.adDataFileKey)
        FileInputStream(file).use { fin ->
            val ret = ByteArray(fin.available())
            fin.read(ret)
            strLine = String(ret)
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return strLine
}

fun Context.deleteCacheFile() {
    val file = File(applicationInfo.dataDir + "/" + AppConfig.adDataFileKey)
    if (file.exists()) file.delete()
}
