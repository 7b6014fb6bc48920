package games.my.mrgs;

/**
 * Settings of one module, passed to start keyed by their class.
 */
public interface MRGSModuleParams {
}
