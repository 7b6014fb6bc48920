/*
 * What checkAsync logs per module; getRecommendations must not return null, and getSettingsInfo is
 * read only when hasSettings is true.
 */
package games.my.mrgs.internal.integration;

/**
 * A module's report for the integration check.
 */
public abstract class DiagnosticInfo {
    public abstract String getIntegrationResult();

    public abstract String getRecommendations();

    public abstract boolean hasSettings();

    public abstract String getSettingsInfo();
}
