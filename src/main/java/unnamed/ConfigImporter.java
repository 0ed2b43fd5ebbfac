/*
 * Reads configuration data stored inside the installed application's own package and passes it to
 * the client base's parseConfig. importFromApk opens the package file as a zip, keeps the entries
 * that ApkEntryFilter accepts, reads each one whole and saves the parsed result as the tunnel
 * address in settings. importAsync runs the same import on the IO dispatcher through
 * ImportCoroutine, a coroutine body with no suspension points that just calls importFromApk.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClientBase;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ConfigImporter {

    public static final ConfigImporter INSTANCE = new ConfigImporter();

    public static final void importFromApk(Context context, AppSettings settings) {
        try {
            Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
            Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
            // sourceDir is the path of the installed package file, which is a zip archive.
            String sourceDir = context.getApplicationInfo().sourceDir;
            ZipFile zipFile = new ZipFile(sourceDir);
            Enumeration entries = zipFile.entries();
            Intrinsics.checkNotNullExpressionValue(entries, StringDecoder.decode("", ""));
            // The filter is lazy, so each entry is tested only as the loop advances to it.
            for (Iterator iterator = SequencesKt.filter(SequencesKt.asSequence(CollectionsKt.iterator(entries)), ApkEntryFilter.INSTANCE).iterator(); iterator.hasNext(); ) {
                ZipEntry entry = (ZipEntry) iterator.next();
                InputStream inputStream = zipFile.getInputStream(entry);
                byte[] data;
                try {
                    Intrinsics.checkNotNull(inputStream);
                    data = ByteStreamsKt.readBytes(inputStream);
                } catch (Throwable e) {
                    // closeFinally closes the stream and attaches any close failure to the
                    // original error, which is then rethrown.
                    CloseableKt.closeFinally(inputStream, e);
                    throw e;
                }
                CloseableKt.closeFinally(inputStream, null);
                // Each matching entry overwrites the tunnel address, so when several entries
                // match, the last one read is kept.
                settings.setTunnelAddress(OpenVPNClientBase.Companion.parseConfig(context, data, Logger2.forContext(context)));
            }
            zipFile.close();
        } catch (Throwable e) {
            // Checked exceptions such as IOException pass through unwrapped, even though the
            // method declares none.
            throw rethrowUnchecked(e);
        }
    }

    public static final void importAsync(Context context, AppSettings settings) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
        // A new scope is created on every call.
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
        ImportCoroutine block = new ImportCoroutine(context, settings, null);

        // Returns right away; any exception from the import is raised inside the launched
        // coroutine, not to the caller.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Coroutine body with a single state that holds the context and settings to import into.
     */
    public static final class ImportCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
        int label;

        ImportCoroutine(Context context, AppSettings settings, Continuation completion) {
            super(2, completion);
            this.context = context;
            this.settings = settings;
        }
        private Context context;
        private AppSettings settings;

        /**
         * create copies the captured context and settings into a fresh instance bound to the given
         * completion.
         */
        @Override
        public final Continuation create(Object value, Continuation completion) {
            return new ImportCoroutine(context, settings, completion);
        }

        @Override
        public Object invoke(Object scope, Object completion) {
            return ((ImportCoroutine) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            IntrinsicsKt.getCOROUTINE_SUSPENDED();
            // A label of 0 means the body has not run yet; any other value means it was resumed
            // again, and that is rejected.
            if (this.label != 0) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            } else {
                // Rethrows the failure if the coroutine was resumed with one, before the import
                // starts.
                ResultKt.throwOnFailure(result);

                ConfigImporter.importFromApk(this.context, this.settings);
                return Unit.INSTANCE;
            }
        }
    }
}
