/*
 * Gives the app one billing object per start of the SDK, chosen by the started platform and always
 * wrapped in a BillingWrapper. Subclasses implement the three store calls and report back through
 * the delegate, which lives in a static field so that every instance, wrapper or wrapped, reads
 * the same one. getInstance needs MRGService started first; a later start with new params makes
 * the next getInstance build a fresh object, while the delegate stays set.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGServiceImpl;

/**
 * The billing API for the store the SDK was started for. Results reach the delegate.
 */
public abstract class MRGSBilling {
    private static MRGSBilling instance;
    /**
     * The params the cached instance was built for; compared by identity to notice a new start.
     */
    private static MRGServiceParams instanceParams;
    private static volatile MRGSBillingDelegate delegate;

    /**
     * The billing of the platform of the last start; a new start gives a new one.
     */
    public static synchronized MRGSBilling getInstance() {
        MRGServiceParams params = MRGServiceImpl.getInstance().getParams();
        if (params == null) {
            throw new IllegalStateException("MRGService is not started");
        }
        // Compared with != rather than equals: a start with a new params object rebuilds even if
        // its values are equal, and the same object keeps the cached instance. Example: start with
        // HUAWEI, then again with FACEBOOK_CLOUD params, and the next call returns a wrapper over
        // FacebookCloudBilling.
        if (instance == null || instanceParams != params) {
            MRGSBilling base;
            switch (params.getPlatform()) {
                case HUAWEI:
                    base = new HuaweiBilling();
                    break;
                case FACEBOOK_CLOUD:
                    base = new FacebookCloudBilling();
                    break;
                default:
                    // Any platform other than these two throws, so billing objects exist only for
                    // them.
                    throw new IllegalStateException("No billing for " + params.getPlatform());
            }
            instance = new BillingWrapper(base);
            instanceParams = params;
        }
        return instance;
    }

    /**
     * An instance method that sets the static field, so it applies to all billing objects at once,
     * including ones made later.
     */
    public void setDelegate(MRGSBillingDelegate billingDelegate) {
        delegate = billingDelegate;
    }

    public MRGSBillingDelegate getDelegate() {
        return delegate;
    }

    public abstract void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest request);

    public abstract void buyItem(String sku);

    public abstract void restoreTransaction();

    /**
     * Package-private helper for the subclasses; an error with no delegate set is dropped.
     */
    void notifyError(MRGSBillingError error) {
        MRGSBillingDelegate d = delegate;
        if (d != null) {
            d.onError(error);
        }
    }
}
