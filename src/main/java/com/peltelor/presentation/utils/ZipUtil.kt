package com.peltelor.presentation.utils

import com.mivino.hulua.IOUtil
import java.io.File
import java.io.InputStream

/**
 * Unpacks zip archives into a folder (through the engine's IOUtil, which guards against entries
 * leaving the folder). Returns false when nothing could be unpacked.
 */
object ZipUtil {

    @JvmStatic
    fun unzip(input: InputStream, destDir: String): Boolean = IOUtil.unzip(input, destDir)

    @JvmStatic
    fun unzip(zipPath: String, destDir: String): Boolean = IOUtil.unzipFile(File(zipPath), destDir)
}
