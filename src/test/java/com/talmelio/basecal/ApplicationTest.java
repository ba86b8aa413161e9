/*
 * Checks that the application's start-up has already enabled vector compatibility, opened the
 * database and subscribed to the five message topics.
 */
package com.talmelio.basecal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatDelegate;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @Test
    public void onCreateOpensTheDatabaseAndSubscribesTheTopics() {
        // This is the app's own Application class from this package, created with its onCreate
        // already run before the test starts.
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertTrue(AppCompatDelegate.isCompatVectorFromResourcesEnabled());
        assertNotNull(app.getDatabase());
        // containsAll allows extra subscriptions; only these five are required.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(Arrays.asList(
                app.getString(AppResourceIds.string.topic_tithi), app.getString(AppResourceIds.string.topic_daily_event),
                app.getString(AppResourceIds.string.topic_app_update), app.getString(AppResourceIds.string.topic_db_update),
                app.getString(AppResourceIds.string.topic_db_update_premium))));
    }
}
