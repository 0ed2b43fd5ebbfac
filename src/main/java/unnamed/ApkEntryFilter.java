package unnamed;

import java.util.zip.ZipEntry;

public final class ApkEntryFilter extends LambdaBase implements ElementTransform {
    public static final ApkEntryFilter INSTANCE = new ApkEntryFilter();

    public ApkEntryFilter() {
        super(1);
    }

    public final Boolean accept(ZipEntry entry) {
        String name = entry.getName();
        Checks.checkNotNullExpressionValue(name, StringDecoder.decode("", ""));
        return StringsUtil.startsWith(name, StringDecoder.decode("", ""), false, 2, null);
    }

    @Override
    public Object invoke(Object p1) {
        return accept((ZipEntry) p1);
    }
}
