package unnamed;

import java.util.regex.Pattern;

/** A subscription's filter: a regular expression a configuration's remarks must contain. */
public class RemarkFilter {

    public final Pattern pattern;

    public RemarkFilter(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    public boolean matches(String remarks) {
        return pattern.matcher(remarks).find();
    }
}
