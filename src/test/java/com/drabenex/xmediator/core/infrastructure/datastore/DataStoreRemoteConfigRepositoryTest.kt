/*
 * Checks that every save replaces the whole stored remote config instead of merging it into the
 * old one, with hasKey and get always reflecting the latest save.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataStoreRemoteConfigRepositoryTest {

    @Test
    fun theLastSavedConfigIsTheOneRead() = runBlocking {
        val repository = DataStoreRemoteConfigRepository(RuntimeEnvironment.getApplication())
        // Storage for a fresh Robolectric application starts empty.
        assertFalse(repository.hasKey("circuit_breaker"))

        repository.save(mapOf("circuit_breaker" to mapOf("failures" to 3.0), "x" to "y"))
        assertTrue(repository.hasKey("circuit_breaker"))
        assertEquals(mapOf("failures" to 3.0), repository.get("circuit_breaker"))

        // This map has no circuit_breaker, so after saving it that key must be gone, not kept from
        // the previous save.
        repository.save(mapOf("x" to "z"))
        assertFalse(repository.hasKey("circuit_breaker"))
        assertNull(repository.get("circuit_breaker"))
        assertEquals("z", repository.get("x"))
    }
}
