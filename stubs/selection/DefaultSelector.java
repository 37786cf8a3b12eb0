package selection;

/** Stand-in for the video engine: the track selector, which one local track does not need. */
public class DefaultSelector {

    public DefaultSelector(AdaptiveSelection.Factory trackSelectionFactory) {
    }
}
