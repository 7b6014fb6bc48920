/*
 * Lets MRGServiceImpl drive a module by this contract alone: start calls init once per start with
 * all settings, and only modules whose init returns true receive onAppStart when the app comes to
 * the front. getName only labels the module in the start log.
 */
package games.my.mrgs.internal;

import android.app.Activity;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

import java.util.Map;

import org.json.JSONObject;

/**
 * A module the SDK starts: init on start, onAppStart each time the app comes to the front.
 */
public abstract class MRGSLifecycleModule {

    /**
     * Returns whether the module started.
     */
    public abstract boolean init(@NonNull MRGService instance, @NonNull MRGServiceParams params,
                                 @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modulesParams,
                                 @NonNull Map<String, JSONObject> dynamicModulesParams);

    @NonNull
    public abstract String getName();

    public abstract void onAppStart(@NonNull Activity activity);
}
