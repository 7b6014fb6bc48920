package games.my.mrgs

import games.my.mrgs.utils.MRGSThreadUtil
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import standin.GameServicesServer

/** Starts the SDK as an app does, against a new stand-in server, and waits for its first requests. */
fun startSdk(platform: MRGSPlatform = MRGSPlatform.GOOGLE): GameServicesServer {
    val server = GameServicesServer.start()
    MRGService.getInstance().start(
        RuntimeEnvironment.getApplication(), MRGServiceParams("test-app", server.url(), platform), emptyMap(), emptyMap()
    )
    awaitSdk()
    return server
}

/** Waits until the SDK's background requests asked for so far are done. */
fun awaitSdk() {
    repeat(2) { MRGSThreadUtil.getExecutor().submit {}.get() }
}

fun GameServicesServer.Request.json() = JSONObject(body)
