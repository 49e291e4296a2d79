/*
 * Resolves app storage directories and creates them as needed. It prefers external app-specific
 * storage when mounted and falls back to internal files storage. Both directory getters consult
 * their override lambda first. The file helpers take a name from a path, prepare a fresh output
 * file, and look up a colon-free file name in the external, then the internal, files directory.
 */
package app.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

object StoragePaths {
  var externalFilesDirOverride: ((Context) -> String)? = null
  var cacheDirOverride: ((Context, String?) -> String?)? = null

  @JvmStatic
  fun getCacheDir(context: Context, dirName: String?): String? {
    cacheDirOverride?.let {
      return it.invoke(context, dirName)
    }

    var cacheDirPath: String?
    var cacheDir: File? = null
    val state = Environment.getExternalStorageState()

    if (Environment.MEDIA_MOUNTED == state) {
      // The external cache dir can be null even when storage is mounted; this then falls through
      // to internal storage.
      cacheDir = context.applicationContext.externalCacheDir
      if (cacheDir != null) {
        cacheDirPath = cacheDir.absolutePath
        if (dirName != null && dirName.isNotEmpty()) {
          cacheDirPath += "/$dirName"
        }

        cacheDir = File(cacheDirPath)
        if (cacheDir.isDirectory || cacheDir.mkdirs()) {
          return cacheDirPath
        }
      }
    }

    // The fallback is the internal files dir, not the internal cache dir.
    cacheDir = context.applicationContext.filesDir
    cacheDirPath = cacheDir.absolutePath
    if (dirName != null && dirName.isNotEmpty()) {
      cacheDirPath += "/$dirName"
    }

    cacheDir = File(cacheDirPath)
    if (cacheDir.isDirectory || cacheDir.mkdirs()) {
      return cacheDirPath
    }
    // Returns null only when even the internal directory cannot be created.
    return null
  }

  @JvmStatic
  fun lastPathSegment(path: String?): String {
    // Trailing empty segments are dropped, so "a/b/" yields "b"; null, empty or all-slash paths
    // yield "".
    val parts = (path ?: return "").split("/").dropLastWhile { it.isEmpty() }.toTypedArray()

    return if (parts.isEmpty()) {
      ""
    } else if (parts[parts.size - 1].isNotEmpty()) {
      parts[parts.size - 1]
    } else if (parts.size >= 2 && parts[parts.size - 2].isNotEmpty()) {
      parts[parts.size - 2]
    } else ""
  }

  @JvmStatic
  fun getFilesDirPath(context: Context): String {
    this.externalFilesDirOverride?.let {
      return it.invoke(context)
    }

    var filesDir: File?
    var filesDirPath: String?
    val state = Environment.getExternalStorageState()

    if (Environment.MEDIA_MOUNTED == state) {
      filesDirPath = context.getExternalFilesDir(null)?.absolutePath
      if (filesDirPath != null) {
        filesDir = File(filesDirPath)
        if (filesDir.isDirectory || filesDir.mkdirs()) {
          return filesDirPath
        }
      }
    }

    filesDir = context.applicationContext.filesDir
    // Unlike getCacheDir, this returns the internal path whether or not mkdirs succeeds.
    if (!filesDir.isDirectory) {
      filesDir.mkdirs()
    }

    filesDirPath = filesDir.absolutePath
    return filesDirPath
  }

  @JvmStatic
  fun openOutputFile(dstPath: String): FileOutputStream? {
    // A bare file name has no parent, so it returns null.
    val parentFile = File(dstPath).getParentFile()

    if (parentFile == null) {
      return null
    } else if (!parentFile.exists() || !parentFile.isDirectory) {
      parentFile.mkdirs()
    }

    // Any existing file is deleted first, so writing starts from an empty file.
    if (File(dstPath).isFile) {
      File(dstPath).delete()
    }

    var outStream: FileOutputStream? = null

    try {
      outStream = FileOutputStream(dstPath)
    } catch (e: FileNotFoundException) {
      // Returns null if the file cannot be opened; the caller must close any stream returned.
      e.printStackTrace()
    }

    return outStream
  }

  @JvmStatic
  fun findExistingFile(context: Context, filename: String): String? {
    val applicationContext = context.applicationContext
    // For example, "a:b.mp3" is looked up as "a-b.mp3".
    val safeFileName = filename.replace(":", "-")

    applicationContext.getExternalFilesDir(null)?.let { externalDir ->
      val filePath = "${externalDir.absolutePath}/${safeFileName}"
      if (File(filePath).exists()) {
        return filePath
      }
    }

    val filePath = "${applicationContext.filesDir.absolutePath}/${safeFileName}"
    if (File(filePath).exists()) {
      return filePath
    }

    return null
  }
}
