/*
 * A Robolectric test of AnalyticsConnectorImpl, using a named FirebaseApp and a Subscriber that
 * ignores every call. It registers a listener for origin clx, logs one event from origin fcm and
 * one from origin app, and checks that only the fcm event reached the listener. It then sets a
 * user property and reads it back.
 */
package analytics.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Subscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {

    @Test
    public void logsEventsAndUserPropertiesAndRefusesTheSdksOwnOrigin() {
        FirebaseApp app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(),
                new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build(), "connector");
        // The Subscriber's methods are empty, so no event subscription affects the connector under
        // test.
        AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(app,
                RuntimeEnvironment.getApplication(), new Subscriber() {
                    @Override
                    public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
                    }

                    @Override
                    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
                    }

                    @Override
                    public <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
                    }
                });
        List<String> logged = new ArrayList<>();
        // The listener records each event's name from its extras; registration has to return a
        // non-null handle.
        assertNotNull(connector.registerAnalyticsConnectorListener("clx", (id, extras) -> logged.add(extras.getString("name"))));

        Bundle params = new Bundle();
        params.putString("mode", "bet");
        connector.logEvent("fcm", "room_joined", params);
        // Logged from origin app, so it must not reach the listener, leaving only room_joined in
        // the list.
        connector.logEvent("app", "room_left", params);
        assertEquals(Collections.singletonList("room_joined"), logged);

        connector.setUserProperty("fcm", "favorite_mode", "bet");
        // false asks for the user properties without internal ones, and the one just set is
        // expected to be among them.
        assertEquals("bet", connector.getUserProperties(false).get("favorite_mode"));
    }
}
