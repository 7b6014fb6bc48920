/*
 * A one-method contract for device ids, with a shared set of ids to treat as absent.
 */
package games.my.mrgs.internal.identifier;

import java.util.Collections;
import java.util.Set;

/**
 * Gives one kind of device id; null when there is none.
 */
public interface IdClient {
    /**
     * The zeroed id a device gives when the user limits ad tracking.
     */
    Set<String> INVALID_IDS = Collections.singleton("00000000-0000-0000-0000-000000000000");

    String getId();
}
