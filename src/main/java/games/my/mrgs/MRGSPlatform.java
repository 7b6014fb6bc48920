/*
 * Lists the four store targets that MRGServiceParams can carry.
 */
package games.my.mrgs;

/**
 * The store the app is built for; GOOGLE is the default.
 */
public enum MRGSPlatform {
    GOOGLE, HUAWEI, FACEBOOK_CLOUD, RSTORE
}
