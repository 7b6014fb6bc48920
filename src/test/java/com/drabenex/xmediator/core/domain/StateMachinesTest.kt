package com.drabenex.xmediator.core.domain

import com.drabenex.xmediator.core.domain.banner.states.BannerAction
import com.drabenex.xmediator.core.domain.banner.states.BannerStateMachine
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.Destroy
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.Dismissed
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.FailedToShow
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.Fill
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.Load
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.NoFill
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.RequestFailed
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction.Show
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenStateMachine
import com.drabenex.xmediator.core.domain.rewarded.states.LoadedState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StateMachinesTest {

    private val rejected = mutableListOf<String>()
    private val fullscreen = FullscreenStateMachine(
        { rejected += "load:AlreadyUsed" },
        { rejected += "show:AlreadyUsed" },
        { rejected += "show:NotRequested" },
        { rejected += "show:Loading" },
    )

    private fun FullscreenStateMachine.run(vararg actions: FullscreenAction) = actions.forEach { action ->
        stateMachine.dispatch(action) {}
    }

    @Test
    fun fullscreenIsUsedOnceAndReportsEachRejectedShowByState() {
        fullscreen.run(Show, Load, Show, Load, Fill)
        assertTrue(fullscreen.state is LoadedState)
        fullscreen.run(Show, Dismissed, Load, Show, Fill)
        assertEquals(
            listOf("show:NotRequested", "show:Loading", "load:AlreadyUsed", "load:AlreadyUsed", "show:AlreadyUsed"),
            rejected,
        )
    }

    @Test
    fun fullscreenLoadsAgainAfterNoFillOrFailedRequestButNotAfterAFailedShowOrDestroy() {
        fullscreen.run(Load, NoFill, Load, RequestFailed, Load, Fill, Show, FailedToShow, Load)
        assertEquals(listOf("load:AlreadyUsed"), rejected)

        val other = FullscreenStateMachine({ rejected += "destroyed:load" }, {}, {}, {})
        other.run(Load, Fill, Destroy, Load, Fill, Destroy)
        assertEquals(listOf("load:AlreadyUsed", "destroyed:load"), rejected)
    }

    @Test
    fun bannerAcceptsEveryLoadUntilDestroyedThenReportsOnlyRejectedLoads() {
        var loadsRejected = 0
        val banner = BannerStateMachine { loadsRejected++ }
        val accepted = mutableListOf<BannerAction>()
        listOf(
            BannerAction.Load, BannerAction.Load, BannerAction.Fill, BannerAction.Load, BannerAction.NoFill,
            BannerAction.Fill, BannerAction.Load, BannerAction.RequestFailed, BannerAction.Destroy,
            BannerAction.Load, BannerAction.Fill, BannerAction.Destroy,
        ).forEach { action -> banner.dispatch(action) { accepted += action } }

        assertEquals(
            listOf(
                BannerAction.Load, BannerAction.Load, BannerAction.Fill, BannerAction.Load, BannerAction.NoFill,
                BannerAction.Load, BannerAction.RequestFailed, BannerAction.Destroy,
            ),
            accepted,
        )
        assertEquals(1, loadsRejected)
    }
}
