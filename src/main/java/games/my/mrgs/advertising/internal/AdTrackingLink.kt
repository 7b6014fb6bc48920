/*
 * Pairs a link with a counter that starts at zero; the AtomicInteger lets several threads count
 * attempts without a lock.
 */
package games.my.mrgs.advertising.internal

import java.util.concurrent.atomic.AtomicInteger

/**
 * A tracking link waiting to be sent, with the number of failed attempts so far.
 */
internal class AdTrackingLink(val link: String) {
    val attempts = AtomicInteger(0)
}
