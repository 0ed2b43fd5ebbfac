package unnamed;

/** The tunnel's state as the status hub reports it. */
public enum ConnectionState {
    IDLE,
    CONNECTING,
    CONNECTED,
    ERROR
}
