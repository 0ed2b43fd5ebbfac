package unnamed;

/** Told of network changes: a network came or went (onChange), or a network's capabilities changed (onUpdate). */
public interface StateChangeListener {
    void onChange(Object source);

    void onUpdate(Object source);
}
