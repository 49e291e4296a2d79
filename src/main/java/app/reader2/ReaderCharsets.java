package app.reader2;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charset LineReader accepts: US-ASCII, where CR and LF are single bytes that never occur
 * inside another character.
 */
public final class ReaderCharsets {
    public static final Charset SUPPORTED = StandardCharsets.US_ASCII;
}
