package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CachingMediationNetworkWrapperProviderTest {
    private val consent = ConsentInformationRepository()
    private val provider = CachingMediationNetworkWrapperProvider(consent)
    private val fake = FakeMediationNetwork::class.java.name

    @Test
    fun createsOneNetworkPerClassnameAndRejectsOthers() {
        val wrapper = (provider.get(fake) as Either.Success).value
        assertSame(wrapper, (provider.get(fake) as Either.Success).value)
        for (name in listOf("com.example.Missing", "java.lang.String")) {
            assertEquals(Either.Error<AdapterLoadError, Nothing>(AdapterLoadError.InvalidConfiguration), provider.get(name))
        }
    }

    @Test
    fun initializesOnceWithTheConsentAsBooleans() = runBlocking {
        FakeMediationNetwork.reset()
        consent.save(ConsentInformation(hasUserConsent = true))
        val wrapper = (provider.get(fake) as Either.Success).value
        repeat(2) { wrapper.initIfRequired(InitPartner("f", fake, mapOf("app_id" to "a")), RuntimeEnvironment.getApplication(), WeakReference(null)) }
        assertEquals(listOf(mapOf("app_id" to "a", "com_drabenex_xmediator_has_user_consent" to true)), FakeMediationNetwork.inits)
    }
}
