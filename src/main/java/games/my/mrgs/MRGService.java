/*
 * Holds the process-wide app context in a volatile static field and hands out the singleton
 * implementation from MRGServiceImpl.
 */
package games.my.mrgs;

import android.content.Context;

import games.my.mrgs.internal.MRGServiceImpl;

import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's entry: the app calls getInstance().start(...) once, with its settings.
 */
public abstract class MRGService {
    protected static volatile Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static MRGService getInstance() {
        return MRGServiceImpl.getInstance();
    }

    public abstract boolean isAppActive();

    public abstract boolean isTestDevice();

    /**
     * Module settings come in two forms: typed objects keyed by their class, and JSON objects
     * keyed by name.
     */
    public abstract void start(Context context, MRGServiceParams params,
                               Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modulesParams,
                               Map<String, JSONObject> dynamicModulesParams);
}
