package es.calrerio.base

import android.app.Activity
import android.util.Log
import es.calrerio.support.Share
import java.util.Date

class Service {
    private val shareHelper: Share
    fun setDebugMode(debug: Boolean) {
        DEBUG_MODE = debug

        if (DEBUG_MODE) { // print build timestamp

            Log.i(TAG, "Build timestamp: " + Date(1602827440025L))
        }
    }

    var DEBUG_MODE = false
        private set

    fun composeEmail(to: String, subject: String, body: String?, attachment: String?, activityTitle: String?) {
        // Needs init to have run first; reading the lateinit activity before that throws
        // UninitializedPropertyAccessException.
        shareHelper.composeEmail(mUnityActivity, to, subject, body, attachment, activityTitle)
    }

    companion object {
        const val TAG = "Service"
        const val EMAIL_REQUEST = 1
        @JvmStatic
        lateinit var instance: Service
            private set

        var isInitialized = false
        private lateinit var mUnityActivity: Activity

        /**
         * Initializes the Service with the Unity activity; calls after one that succeeded are ignored
         */
        @JvmStatic
        fun init(unityActivity: Activity?) {
            // Once a call has succeeded, later calls log and keep the existing instance and
            // activity.
            if (isInitialized) {
                Log.e(TAG, "Service.init called second time!")
                return
            }

            instance = Service()
            // A null activity is rejected with an exception, and a later call may init again.
            if (unityActivity != null) mUnityActivity = unityActivity
            else {
                Log.e(TAG, "unityActivity is null!")
                throw Exception("unityActivity is null!")
            }
            isInitialized = true
        }
    }

    init {
        shareHelper = Share()
    }
}
