/*
 * Reads text lines from a byte stream through its own buffer, splits them on LF, drops a CR just
 * before the LF and decodes with the given charset, which must equal ReaderCharsets.SUPPORTED.
 * readLine and close both lock on the stream. At end of stream fill throws EOFException, so a
 * final line with no LF is never returned.
 */
package app.reader2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class LineReader implements Closeable {

    public final InputStream in;
    public final Charset charset;
    public byte[] buf;
    public int pos;
    public int end;

    public LineReader(InputStream inputStream, Charset charset) {
        this(inputStream, 8192, charset);
    }


    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        if (!(charset.equals(ReaderCharsets.SUPPORTED))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.in = in;
        this.charset = charset;
        buf = new byte[capacity];
    }

    @Override
    public void close() throws IOException {
        synchronized (in) {
            // A closed reader has a null buffer, so a second close does nothing.
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }

    public final void fill() throws IOException {
        // The read may return fewer bytes than the buffer holds; end records how many are valid.
        int result = in.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }


    public String readLine() throws IOException {
        synchronized (in) {
            // Are we closed?
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }

            // Read more data if we are at the end of the buffered data
            if (pos >= end) {
                fill();
            }

            // Lookup LF
            for (int i = pos; i != end; ++i) {
                if (buf[i] == '\n') {
                    // A CR directly before the LF is not part of the line.
                	int lineEnd = i;
                	// Keeps the CR check inside this line: "ab\r\n" read from pos 0 finds the LF
                	// at 3, returns "ab" and sets pos to 4.
                	if (i != pos) {
                		if (buf[i-1] == '\r') {
                			lineEnd = i - 1;
                		}
                	}
                    // Decodes the bytes from pos up to lineEnd, then moves pos past the LF.
                    String res = new String(buf, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those already read
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    // Drop a trailing CR that belongs to a CRLF.
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };

            while (true) {
                // Unread bytes are copied out before fill reuses the buffer from index zero; a
                // line longer than one buffer keeps looping here.
                out.write(buf, pos, end - pos);
                // Mark unterminated line in case fill throws EOFException or
                // IOException.
                end = -1;
                fill();
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        // When a CR ends one chunk and an LF starts the next, nothing more is
                        // written and toString strips the CR: "abc\r" followed by "\nx" gives
                        // "abc".
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }
}
