package com.drabenex.xmediator.core.domain.banner

import android.os.Looper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimerTest {
    private val fired = mutableListOf<String>()
    private val timer = Timer(SupervisorJob() + Dispatchers.Main, delayTimer = 100, name = "Test", bannerUuid = "id")

    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS)

    @Test
    fun firesAfterExactlyTheDelayNotCountingPausedTimeAndANewScheduleOrCancelDropsThePendingOne() {
        timer.schedule(250) { fired += "first" }
        advance(249)
        assertEquals(emptyList<String>(), fired)
        advance(1)
        timer.schedule(500L) { fired += "replaced" }
        timer.schedule(500L) { fired += "second" }
        advance(200)
        timer.pause()
        advance(5_000)
        timer.resume()
        advance(299)
        assertEquals(listOf("first"), fired)
        advance(1)
        timer.schedule(100) { fired += "cancelled" }
        timer.cancel()
        advance(1_000)
        assertEquals(listOf("first", "second"), fired)
    }
}
