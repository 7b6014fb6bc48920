/*
 * Wraps the platform billing that MRGSBilling.getInstance picks: each call first counts itself in
 * the BillingDiagnostic, then passes on to the wrapped object. The delegate needs no forwarding,
 * since MRGSBilling keeps it in one static field that the wrapper and the wrapped object both
 * read. getBase reaches the platform object itself, for calls such as
 * HuaweiBilling.onPurchasesUpdated that MRGSBilling does not declare.
 */
package games.my.mrgs.billing;

import games.my.mrgs.billing.internal.BillingDiagnostic;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

/**
 * Notes each billing call for the integration check, then hands it to the platform's billing.
 */
public final class BillingWrapper extends MRGSBilling {
    private final MRGSBilling base;

    BillingWrapper(MRGSBilling base) {
        this.base = base;
    }

    public MRGSBilling getBase() {
        return base;
    }

    @Override
    public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest request) {
        // Counted before the call is passed on, so a call that throws is still counted.
        diagnostic().loadProducts();
        base.requestProductsInfo(request);
    }

    @Override
    public void buyItem(String sku) {
        diagnostic().buyProduct();
        base.buyItem(sku);
    }

    @Override
    public void restoreTransaction() {
        diagnostic().restoreTransactions();
        base.restoreTransaction();
    }

    /**
     * Looked up on each call; the first lookup creates the diagnostic.
     */
    private static BillingDiagnostic diagnostic() {
        return MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class);
    }
}
