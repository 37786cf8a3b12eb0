package decoder;

/** Stand-in for the video engine: decoder counters; nothing is decoded. */
public class DecoderStats {
}
