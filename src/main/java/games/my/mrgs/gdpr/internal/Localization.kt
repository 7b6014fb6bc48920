/*
 * Wraps a JSON object of consent-screen texts as a Parcelable, reading each text field once in the
 * JSON constructor and keeping the source object. Parceling writes only that JSON as a string, and
 * unparceling parses it back through the same constructor, so both sides rebuild every field the
 * same way.
 */
package games.my.mrgs.gdpr.internal

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale
import org.json.JSONObject

internal class Localization : Parcelable {

    val json: JSONObject

    val language: String
    val header: String
    val updatedHeader: String
    val text: String
    val updateText: String
    val updateCheckBox: String
    val advertisingText: String
    val advertisingCheckBox: String
    val submitButton: String
    val continueButton: String
    val publisherUpdateText: String

    /**
     * Throws IllegalStateException if the parcel holds a null string, and JSONException if the
     * text is not valid JSON.
     */
    internal constructor(parcel: Parcel) : this(JSONObject(checkNotNull(parcel.readString())))

    internal constructor(json: JSONObject) {
        this.json = json

        // optString gives an empty string for a missing key, so absent texts become empty rather
        // than null; ROOT locale lowercases "EN" to "en" whatever the device locale.
        language = json.optString("language").lowercase(Locale.ROOT)
        header = this.json.optString("gdpr_header")
        updatedHeader = this.json.optString("gdpr_update_header")
        text = this.json.optString("gdpr_text")
        updateText = this.json.optString("gdpr_update_text")
        updateCheckBox = this.json.optString("gdpr_update_check_box")
        advertisingText = this.json.optString("gdpr_advertising_text")
        advertisingCheckBox = this.json.optString("gdpr_advertising_check_box")
        submitButton = this.json.optString("gdpr_submit_button")
        continueButton = this.json.optString("gdpr_continue_button")
        publisherUpdateText = this.json.optString("gdpr_publisher_update_text")
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.json.toString())
    }

    companion object CREATOR : Parcelable.Creator<Localization> {
        override fun createFromParcel(parcel: Parcel): Localization {
            return Localization(parcel)
        }

        override fun newArray(size: Int): Array<Localization?> {
            return arrayOfNulls(size)
        }
    }
}
