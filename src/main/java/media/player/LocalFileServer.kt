package media.player

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream

class LocalFileServer(host: String, port: Int) : NanoHTTPD(host, port) {
    fun resolveUrl(path: String): String {
        return "http://$hostname:$listeningPort$path"
    }

    override fun serve(session: IHTTPSession?): Response {
        session?.uri?.run {
            return try {
                val type = getMimeTypeForFile(this)
                val fis = FileInputStream(this)
                newFixedLengthResponse(Response.Status.OK, type, fis, File(this).length())
            } catch (e: Exception) {
                e.printStackTrace()
                super.serve(session)
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found")
    }
}
