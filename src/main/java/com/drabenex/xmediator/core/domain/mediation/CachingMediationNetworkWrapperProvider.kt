/*
 * Turns a server-sent classname into a shared wrapper around a new network instance. When
 * reflection fails, it returns an InvalidConfiguration error instead of throwing.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * Creates each network from its fully qualified classname (public no-arg constructor) and keeps one
 * wrapper per classname for the life of the process, so a network's state lasts from init to load.
 */
internal class CachingMediationNetworkWrapperProvider(
    private val consentInformationRepository: ConsentInformationRepository,
) {
    private val wrappers = ConcurrentHashMap<String, MediationNetworkWrapper>()

    fun get(classname: String): Either<AdapterLoadError, MediationNetworkWrapper> = try {
        // computeIfAbsent runs the factory at most once per key, so concurrent first calls share
        // one instance. If the factory throws, nothing is stored, and a later call tries again.
        success(wrappers.computeIfAbsent(classname) {
            // A missing class or a throwing constructor surfaces as a
            // ReflectiveOperationException; a class that does not implement MediationNetwork fails
            // the cast with ClassCastException.
            val network = Class.forName(classname).getDeclaredConstructor().newInstance() as MediationNetwork
            MediationNetworkWrapper(network, consentInformationRepository)
        })
    } catch (e: ReflectiveOperationException) {
        invalid(classname, e)
    } catch (e: ClassCastException) {
        invalid(classname, e)
    } catch (e: LinkageError) {
        // LinkageError covers classes that fail to link or initialize, such as
        // NoClassDefFoundError or ExceptionInInitializerError.
        invalid(classname, e)
    }

    /**
     * Logs the cause and maps every failure to the same error, so callers cannot tell which step
     * failed.
     */
    private fun invalid(classname: String, e: Throwable): Either<AdapterLoadError, Nothing> {
        XMediatorLogger.warning { "No mediation network for $classname: $e" }
        return error(AdapterLoadError.InvalidConfiguration)
    }
}
