/*
 * Walks a folder depth-first and returns every regular file under it; folders themselves are never
 * added.
 */
package org.pelreren.ersha.dungeon.utils

import java.io.File

object FileUtil {

    // 获取某文件夹中的所有文件
    fun getFiles(path: String): List<File> {
        val files = ArrayList<File>()
        // listFiles is null when the path isn't a readable directory, so this throws.
        val directory = File(path).listFiles()!!
        directoryFileCheck(files, directory)
        return files
    }

    private fun directoryFileCheck(files: MutableList<File>, directory: Array<File>) {
        directory.forEach {
            if (it.isDirectory) {
                it.listFiles()?.let { directoryFileCheck(files, it) }
            } else {
                files.add(it)
            }
        }
    }

}
