/*
 * Two-step hook for the integration check: a module first adds its fields to the outgoing request,
 * then reads the result the server returned.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;

/**
 * A module that adds its fields to the integration check and reads the server's answer.
 */
public interface OnIntegrationInterceptor {
    void onInterceptRequest(@NonNull CheckIntegrationRequest request);

    void onIntegrationResult(CheckIntegrationResult result);
}
