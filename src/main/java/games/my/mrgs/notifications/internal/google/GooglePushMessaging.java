/*
 * Push through Firebase: initialize sets up the default FirebaseApp, and getToken asks Firebase
 * Messaging for the registration token asynchronously.
 */
package games.my.mrgs.notifications.internal.google;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.utils.optional.Consumer;

/**
 * Push through Firebase Cloud Messaging.
 */
public class GooglePushMessaging implements PushMessaging {
    @Override
    public void initialize(Context context) {
        FirebaseApp.initializeApp(context);
    }

    @Override
    public void getToken(Consumer<String> pushTokenConsumer) {
        // A failed or cancelled task yields null rather than an exception, so callers only need a
        // null check.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                task -> pushTokenConsumer.accept(task.isSuccessful() ? task.getResult() : null));
    }
}
