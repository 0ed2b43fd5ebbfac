package unnamed;

public final class ServiceScope extends ServiceBase {
    public final SuspendContinuation scope;

    public ServiceScope(CoroutineContext cc, SuspendBlock block) {
        super(cc, false);
        this.scope = CoroutineFactory.createScope((SuspendBlock) block, this, this);
    }

    @Override
    public void onStart() {
        ScopeUtils.attach(this.scope, this);
    }

}
