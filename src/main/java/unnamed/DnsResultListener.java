package unnamed;

/** Receives the text of a DNS lookup. */
public interface DnsResultListener {
    void onDnsResult(String result);
}
