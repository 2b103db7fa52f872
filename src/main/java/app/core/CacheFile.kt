package app.core

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException

fun Context.writeCacheFile(mJsonResponse: String) {
    try {
        // FileWriter truncates, so each write replaces the whole cached response.
        val writer = FileWriter(applicationInfo.dataDir + "/" + AppConfig.adDataFileKey)
        writer.write(mJsonResponse)
        writer.flush()
        writer.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

fun Context.readCacheFile(): String {
    var strLine = ""
    try {
        val file = File(applicationInfo.dataDir + "/" + AppConfig.adDataFileKey)
        // A missing file raises FileNotFoundException, an IOException, so the result is "".
        val fin = FileInputStream(file)
        val ret = ByteArray(fin.available())
        fin.read(ret)
        fin.close()
        strLine = String(ret)
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return strLine
}

fun Context.deleteCacheFile() {
    val file = File(applicationInfo.dataDir + "/" + AppConfig.adDataFileKey)
    // Does nothing when the file does not exist.
    if (file.exists()) file.delete()
}
