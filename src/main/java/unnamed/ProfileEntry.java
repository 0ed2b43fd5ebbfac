package unnamed;

/** The name of a stored list entry and its index in the stored list. */
public class ProfileEntry {

    private final String name;
    private final int index;

    public ProfileEntry(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
