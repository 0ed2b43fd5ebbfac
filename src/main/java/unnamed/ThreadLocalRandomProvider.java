package unnamed;

import java.util.Random;

public final class ThreadLocalRandomProvider extends RandomProviderBase {
    public final RandomThreadLocal threadLocal = new RandomThreadLocal();

    @Override
    public Random getRandom() {
        Object object = this.threadLocal.get();
        Checks.checkNotNullExpressionValue(object, "get(...)");
        return (Random) object;
    }

}
