/*
 * Streams local files over HTTP through NanoHTTPD. resolveUrl turns an absolute file path into a
 * URL on this server and records the file's folder. serve answers only requests for files whose
 * canonical path lies under a recorded folder, and otherwise falls back to NanoHTTPD's default
 * response.
 */
package media.player

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.ConcurrentHashMap

class LocalFileServer(host: String, port: Int) : NanoHTTPD(host, port) {
    // The folders of the files handed out by resolveUrl; a request is served only inside them.
    private val servedFolders = ConcurrentHashMap.newKeySet<String>()

    fun resolveUrl(path: String): String {
        // Canonicalizing resolves links and ".." segments, so the recorded folder compares like
        // for like with the canonical path checked in serve.
        File(path).canonicalFile.parent?.let { servedFolders.add(it) }
        return "http://$hostname:$listeningPort$path"
    }

    override fun serve(session: IHTTPSession?): Response {
        session?.uri?.run {
            return try {
                val file = File(this).canonicalFile
                // Appending the separator keeps a sibling with the same prefix out, e.g.
                // /data/a2/x.mp3 does not match the folder /data/a.
                if (servedFolders.none { file.path.startsWith(it + File.separator) }) return super.serve(session)
                val type = getMimeTypeForFile(this)
                val fis = FileInputStream(file)
                // The open stream goes to NanoHTTPD with the file length as the fixed body size.
                newFixedLengthResponse(Response.Status.OK, type, fis, file.length())
            } catch (e: Exception) {
                e.printStackTrace()
                super.serve(session)
            }
        }
        // A null session or URI gets a plain 404.
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found")
    }
}
