package selection;

/** Stand-in for the video engine: the tracks selected, which it does not report. */
public class SelectionArray {
}
