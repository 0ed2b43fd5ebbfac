/*
 * Builds a one-line description of a file operation from a source path, an optional target and an
 * optional message.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;

public abstract class FileDescriptions {
    public static final String describe(File sourceFile, File nullableTargetFile, String nullableMessage) {
        return FileDescriptions.buildDescription(sourceFile, nullableTargetFile, nullableMessage);
    }

    /**
     * Null parts are left out. For example, "a.txt", "b.txt" and "exists" give "a.txt -> b.txt:
     * exists"; "a.txt", null and "denied" give "a.txt: denied".
     */
    public static final String buildDescription(File sourcePath, File targetPath, String message) {
        StringBuilder builder = new StringBuilder(sourcePath.toString());
        if (targetPath != null) {
            builder.append(" -> " + targetPath);
        }
        if (message != null) {
            builder.append(": " + message);
        }
        String builtString = builder.toString();
        Intrinsics.checkExpressionValueIsNotNull(builtString, "toString(...)");
        return builtString;
    }
}
