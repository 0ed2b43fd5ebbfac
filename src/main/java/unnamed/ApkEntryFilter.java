/*
 * Zip-entry predicate, usable as a Kotlin one-argument function, that keeps an entry only when its
 * name starts with a decoded prefix; ConfigImporter passes the shared INSTANCE when it scans the
 * app's own package.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import java.util.zip.ZipEntry;

public final class ApkEntryFilter extends Lambda implements Function1 {
    public static final ApkEntryFilter INSTANCE = new ApkEntryFilter();

    public ApkEntryFilter() {
        super(1);
    }

    public final Boolean accept(ZipEntry entry) {
        String name = entry.getName();
        Intrinsics.checkNotNullExpressionValue(name, StringDecoder.decode("", ""));
        // Passing false makes the prefix match case-sensitive.
        return StringsKt.startsWith(name, StringDecoder.decode("", ""), false);
    }

    @Override
    public Object invoke(Object p1) {
        return accept((ZipEntry) p1);
    }
}
