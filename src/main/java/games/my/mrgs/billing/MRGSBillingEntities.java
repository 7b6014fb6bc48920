/*
 * Groups the public billing value types; the private constructor keeps it from being instantiated.
 */
package games.my.mrgs.billing;

import games.my.mrgs.utils.MRGSPair;

import java.util.List;

public final class MRGSBillingEntities {
    private MRGSBillingEntities() {
    }

    /**
     * The products the app asks about: each sku with its type.
     */
    public static final class MRGSBankProductsRequest {
        /**
         * Kept as passed, not copied, so later changes the caller makes to the list show up in the
         * request.
         */
        private final List<MRGSPair<String, String>> items;

        public MRGSBankProductsRequest(List<MRGSPair<String, String>> items) {
            this.items = items;
        }

        public List<MRGSPair<String, String>> getItems() {
            return items;
        }
    }
}
