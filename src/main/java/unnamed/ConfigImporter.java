package unnamed;

import android.content.Context;

import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClientBase;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ConfigImporter {

    public static final ConfigImporter INSTANCE = new ConfigImporter();

    public static final void importFromApk(Context context, AppSettings settings) {
        try {
            Checks.checkNotNullParameter(context, StringDecoder.decode("", ""));
            Checks.checkNotNullParameter(settings, StringDecoder.decode("", ""));
            String sourceDir = context.getApplicationInfo().sourceDir;
            ZipFile zipFile = new ZipFile(sourceDir);
            Enumeration entries = zipFile.entries();
            Checks.checkNotNullExpressionValue(entries, StringDecoder.decode("", ""));
            for (Iterator iterator = SequenceUtils.filter(IteratorUtils.asSequence(EnumerationUtils.enumerationToIterator(entries)), ApkEntryFilter.INSTANCE).iterator(); iterator.hasNext(); ) {
                ZipEntry entry = (ZipEntry) iterator.next();
                InputStream inputStream = zipFile.getInputStream(entry);
                byte[] data;
                try {
                    Checks.checkNotNull(inputStream);
                    data = StreamUtils.readAllBytes(inputStream);
                } catch (Throwable e) {
                    CloseUtils.closeFinally(inputStream, e);
                    throw e;
                }
                CloseUtils.closeFinally(inputStream, null);
                settings.setTunnelAddress(OpenVPNClientBase.Companion.parseConfig(context, data, Logger2.forContext(context)));
            }
            zipFile.close();
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    public static final void importAsync(Context context, AppSettings settings) {
        Checks.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Checks.checkNotNullParameter(settings, StringDecoder.decode("", ""));
        SuspendableRunnable scope = ScopeFactory.create(DispatcherProvider.getDispatcher());
        AbstractRunnable block = new AbstractRunnable(context, settings, null);

        Launchers.launch$default(scope, null, null, block, 3, null);
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class AbstractRunnable extends SuspendLambdaBase implements SuspendBlock {
        int label;

        AbstractRunnable(Context context, AppSettings settings, SuspendContinuation completion) {
            super(2, completion);
            this.context = context;
            this.settings = settings;
        }
        private Context context;
        private AppSettings settings;

        @Override
        public final SuspendContinuation create(Object value, SuspendContinuation completion) {
            return (SuspendContinuation) ((AbstractRunnable) (new AbstractRunnable(context, settings, completion)));
        }

        @Override
        public Object invoke(Object scope, Object completion) {
            return ((AbstractRunnable) this.create(scope, (SuspendContinuation) completion)).invokeSuspend(UnitValue.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            SuspendMarkers.getCoroutineSuspended();
            if (this.label != 0) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            } else {
                ResultUtils.throwOnFailure(result);

                ConfigImporter.importFromApk(this.context, this.settings);
                return UnitValue.INSTANCE;
            }
        }
    }
}
