/*
 * Records which billing entry points the app has called and the Samsung billing params it was
 * given, then turns them into a diagnostic report, recommendations and settings text for the
 * DiagnosticInfo base. The three flags only go from false to true, and nothing here resets them,
 * so a recorded call stays recorded for the object's lifetime.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.billing.MRGSSamsungBillingParams;
import games.my.mrgs.internal.integration.DiagnosticInfo;

public final class BillingDiagnostic extends DiagnosticInfo {
    private static final String TAG = "MRGSBilling";

    private MRGSSamsungBillingParams params;

    /**
     * Set by loadProducts(). This flag and the two below are read by both the report and the
     * recommendations.
     */
    private boolean isLoadProductsCalled = false;
    private boolean isBuyProductCalled = false;
    private boolean isRestoreTransactionsCalled = false;

    private BillingDiagnostic() {
    }

    public void setParams(MRGSSamsungBillingParams params) {
        this.params = params;
    }

    public void loadProducts() {
        isLoadProductsCalled = true;
    }

    public void buyProduct() {
        isBuyProductCalled = true;
    }

    public void restoreTransactions() {
        isRestoreTransactionsCalled = true;
    }

    @Override
    public String getIntegrationResult() {
        // The enabled line is always printed as true. Each flag follows on its own tab-indented
        // line inside braces after the tag.
        StringBuilder builder = new StringBuilder()
                .append(TAG).append("{")
                .append("\n\tisEnabled: true")
                .append("\n\tisLoadProductsCalled: ").append(isLoadProductsCalled)
                .append("\n\tisBuyProductCalled: ").append(isBuyProductCalled)
                .append("\n\tisRestoreTransactionsCalled:")
                .append(" ").append(isRestoreTransactionsCalled)
                .append("\n}");
        return builder.toString();
    }

    @Override
    public String getRecommendations() {
        // Each entry point not yet called appends one newline-ended hint. If all three were called
        // the result stays the empty string; if only buyProduct() is missing, it is exactly one
        // line.
        String result = "";
        if (!isLoadProductsCalled) {
            result += "If You are using MRGS Billing API,"
                    + " please call requestProductsInfo() method"
                    + " to load information about bank products.\n";
        }
        if (!isBuyProductCalled) {
            result += "If You are using MRGS Billing API,"
                    + " please call buyItem (or purchaseProduct() in Unity) method to make a purchase.\n";
        }
        if (!isRestoreTransactionsCalled) {
            result += "If You are using MRGS Billing API,"
                    + " please call restoreTransaction"
                    + " (or restorePurchase in Unity) method"
                    + " to restore uncompleted billing transactions on application start.\n";
        }
        return result;
    }

    @Override
    public boolean hasSettings() {
        // Settings exist only once setParams() has received a non-null value. getSettingsInfo uses
        // the same test and returns an empty string otherwise.
        return params != null;
    }

    @Override
    public String getSettingsInfo() {
        return params != null ? params.toString() : "";
    }
}
