package extractor;

import java.nio.charset.StandardCharsets;

/** Stand-in for the video engine: tells which container a stream's first bytes are. */
public class ExtractorsProvider {

    /** "mp4" ("ftyp" at byte 4), "matroska" (1A 45 DF A3 at byte 0), or null for none. */
    public String sniff(byte[] head) {
        if (head.length >= 8 && new String(head, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp")) {
            return "mp4";
        }
        if (head.length >= 4 && head[0] == 0x1A && head[1] == 0x45 && head[2] == (byte) 0xDF && head[3] == (byte) 0xA3) {
            return "matroska";
        }
        return null;
    }
}
