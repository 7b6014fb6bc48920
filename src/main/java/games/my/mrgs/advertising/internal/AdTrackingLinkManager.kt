/*
 * Queues tracking URLs and sends them as HTTP GET requests on a single background thread,
 * persisting unsent ones through AdTrackingLinkStorage. onStart clears the shut-down flag, loads
 * saved links once and starts a pass. addLinks appends links and starts a pass. onStop sets the
 * flag, which halts the loop before its next link, and writes the list. Each pass snapshots
 * readyLinks, removes links that succeeded or were given up on, saves the rest, and may schedule
 * another pass.
 */
package games.my.mrgs.advertising.internal

import android.content.Context
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.api.HttpLoggingInterceptor
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.RestClient
import games.my.mrgs.tracker.MRGSTracker
import java.io.IOException
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal object AdTrackingLinkManager {
    private val client = RestClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor())
            .build()
    private val executor = Executors.newSingleThreadScheduledExecutor()
    /**
     * How long a link that failed waits before the next send pass tries it again.
     */
    internal var retryDelayMillis = TimeUnit.SECONDS.toMillis(30)
    private var retry: Future<*>? = null
    private val isRunning = AtomicBoolean(false)
    /**
     * Starts true so update does nothing until onStart; links added before then wait in
     * readyLinks.
     */
    private val isShutDown = AtomicBoolean(true)
    private val isSaveRunning = AtomicBoolean(false)
    /**
     * Ensures storage is read only once for this object's lifetime, even across repeated onStart
     * calls.
     */
    private val isPrepared = AtomicBoolean(false)

    private val storage = AdTrackingLinkStorage()

    /**
     * A synchronized list, but iteration and bulk copies still lock it explicitly, as
     * Collections.synchronizedList requires.
     */
    private val readyLinks: MutableList<AdTrackingLink> =
        Collections.synchronizedList(ArrayList())

    fun addLinks(context: Context, links: List<String>) {
        links.forEach {
            readyLinks.add(AdTrackingLink(it))
        }

        update(context.applicationContext)
    }

    fun onStart(context: Context) {
        isShutDown.set(false)
        prepare(context.applicationContext)
        update(context.applicationContext)
    }

    private fun prepare(context: Context) {
        if (isPrepared.getAndSet(true).not()) {
            synchronized(readyLinks) {
                readyLinks.addAll(storage.read(context))
            }
        }
    }

    fun onStop(context: Context) {
        isShutDown.set(true)
        saveLinks(context.applicationContext)
    }

    private fun saveLinks(context: Context) {

        // A save call that arrives while another is writing returns without writing, rather than
        // waiting.
        if (isSaveRunning.getAndSet(true).not()) {
            synchronized(readyLinks) {
                storage.write(context, readyLinks)
            }
            isSaveRunning.set(false)
        }
    }

    fun update(context: Context) {
        if (readyLinks.isEmpty()) return
        if (isShutDown.get()) return
        // Only one send pass runs at a time; the flag is reset near the end of the pass.
        if (isRunning.getAndSet(true)) return

        executor.submit {
            MRGSLog.d("MRGSAdvertising(LinkManager) ready links: ${readyLinks.size}")
            // Copies the list under its lock so links added during the pass wait for the next pass
            // instead of racing the loop.
            val running = LinkedBlockingQueue<AdTrackingLink>().apply {
                synchronized(readyLinks) {
                    addAll(readyLinks)
                }
            }

            MRGSLog.d("MRGSAdvertising(LinkManager) running links: ${running.size}")

            val sent = mutableListOf<AdTrackingLink>()

            var next = running.poll()
            MRGSLog.d("MRGSAdvertising(LinkManager) next links: ${next?.link}")

            while (isShutDown.get().not() && next != null) {
                try {
                    val request = HttpRequest.Builder()
                            .url(next.link)
                            .get()
                            .build()
                    val response = client.newCall(request).execute()
                    if (response.isSuccessful.not()) {
                        val attempts = next.attempts.incrementAndGet()
                        // In either failure branch a link is dropped after its eleventh failure:
                        // attempt counts 1 to 10 keep it for retry, while 11 reports it through
                        // trackFailedSending and removes it.
                        if (attempts > 10) {
                            sent.add(next)
                            trackFailedSending(next, response.message())
                        }
                    } else {
                        sent.add(next)
                    }
                } catch (e: IOException) {
                    MRGSLog.d("MRGSAdvertising(LinkManager) sending link error: $e")
                    val attempts = next.attempts.incrementAndGet()
                    if (attempts > 10) {
                        sent.add(next)
                        trackFailedSending(next, e.message ?: "Unknown io exception.")
                    }
                } catch (e: Exception) {
                    MRGSLog.d("MRGSAdvertising(LinkManager) Couldn't send link, cause: $e")
                    sent.add(next)
                } finally {
                    next = running.poll()
                    MRGSLog.d("MRGSAdvertising(LinkManager) next links: ${next?.link}")
                    MRGSLog.d("MRGSAdvertising(LinkManager) running links: ${running.size}")
                }
            }

            MRGSLog.d("MRGSAdvertising(LinkManager) sent links: ${sent.size}")

            synchronized(readyLinks) {
                MRGSLog.d("MRGSAdvertising(LinkManager) ready link before removing: ${readyLinks.size}")
                // Removes elements equal to those in sent, so links added during the pass stay in
                // readyLinks.
                readyLinks.removeAll(sent)
                MRGSLog.d("MRGSAdvertising(LinkManager) ready link after removing: ${readyLinks.size}")
            }

            saveLinks(context)
            isRunning.set(false)
            // Runs again if links remain: at once for links added meanwhile, after the retry delay
            // while failed ones still under the attempt limit remain (one such wait at a time).
            if (synchronized(readyLinks) { readyLinks.none { it.attempts.get() > 0 } }) update(context)
            else if (retry?.isDone != false)
                // retry?.isDone != false is true when no retry was scheduled or the last one has
                // finished, which keeps at most one delayed pass pending.
                retry = executor.schedule({ update(context) }, retryDelayMillis, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Reports a dropped link as an advertising_tracking_error event, with the link and error text
     * nested in customParams.
     */
    private fun trackFailedSending(trackingLink: AdTrackingLink, errorMessage: String = "") {
        MRGSTracker.trackEvent(
                "advertising_tracking_error",
                mutableMapOf(
                        "customString1" to "advertising_tracking_error",
                        "customParams" to mutableMapOf(
                                "link" to trackingLink.link,
                                "errorMessage" to errorMessage
                        )
                )
        )
    }
}
