package unnamed;

// Moves every printable ASCII character (space to '~') the given number of places along that range, wrapping
// around; other characters stay as they are.
public class TransformStep {
    private static final int FIRST = ' ';
    private static final int COUNT = '~' - ' ' + 1;

    public String apply(String text, int places) {
        int shift = Math.floorMod(places, COUNT);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= FIRST && c < FIRST + COUNT) {
                c = (char) (FIRST + (c - FIRST + shift) % COUNT);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
