/*
 * Opens a chooser to send an email with an optional body and attachment, started for a result
 * under Service.EMAIL_REQUEST.
 */
package es.calrerio.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import es.calrerio.base.Service
import java.io.File

class Share {
    fun composeEmail(activity: Activity, to: String, subject: String, body: String?, attachment: String?, activityTitle: String?) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        if (body != null) intent.putExtra(Intent.EXTRA_TEXT, body)
        if (attachment != null) {
            // A path without a scheme is a local file.
            val uri = Uri.parse(attachment)
            intent.putExtra(Intent.EXTRA_STREAM, if (uri.scheme != null) uri else Uri.fromFile(File(attachment)))
            // Asks that the receiving app be granted read access to the attachment URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivityForResult(Intent.createChooser(intent, activityTitle), Service.EMAIL_REQUEST)
    }
}
