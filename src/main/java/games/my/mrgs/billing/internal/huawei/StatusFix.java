/*
 * Copies the status code, message, resolution intent and pending intent out of a Huawei Status
 * into a Parcelable Result. This lets it pass through an Intent to the proxy activity and be
 * restored from saved state. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them; changing one order without the other misreads every field after the
 * change.
 */
package games.my.mrgs.billing.internal.huawei;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

public final class StatusFix extends Result implements Parcelable {
    private final int statusCode;
    private final String statusMessage;
    private final Intent intent;
    private final PendingIntent pendingIntent;

    public StatusFix(Status status) {
        statusCode = status.getStatusCode();
        statusMessage = status.getStatusMessage();
        intent = status.getResolutionIntent();
        pendingIntent = status.getResolution();
    }

    private StatusFix(Parcel source) {
        statusCode = source.readInt();
        statusMessage = source.readString();
        intent = source.readParcelable(Intent.class.getClassLoader());
        pendingIntent = source.readParcelable(PendingIntent.class.getClassLoader());
    }

    public boolean hasResolution() {
        // A resolution exists if either launch target is present.
        return pendingIntent != null || intent != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            // The pending intent wins when both are set. With neither, the method returns without
            // starting anything.
            if (pendingIntent != null) {
                // Passes no fill-in intent and zero flag masks, so the sender is launched
                // unchanged.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, null, 0, 0, 0);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so this returns zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeString(statusMessage);
        dest.writeParcelable(intent, flags);
        dest.writeParcelable(pendingIntent, flags);
    }

    /**
     * Android uses this to rebuild StatusFix from a Parcel, such as an intent extra or a
     * saved-state Bundle.
     */
    public static final Parcelable.Creator<StatusFix> CREATOR = new Parcelable.Creator<StatusFix>() {
        @Override
        public StatusFix createFromParcel(Parcel source) {
            return new StatusFix(source);
        }

        @Override
        public StatusFix[] newArray(int size) {
            return new StatusFix[size];
        }
    };
}
