/*
 * Has no fields; start looks it up by class and hands it, or null, to BillingDiagnostic.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSModuleParams;

/**
 * The billing settings for the Samsung store.
 */
public final class MRGSSamsungBillingParams implements MRGSModuleParams {
    @Override
    public String toString() {
        return "MRGSSamsungBillingParams{}";
    }
}
