/*
 * A shared Robolectric base for the detail-screen tests. Before each test it registers two fresh
 * FakeProviders, one under the contacts authority and one under the call-log authority. It offers
 * helpers to build the screen's intent, open the screen, and run the main looper for a set time or
 * until a condition holds. Further helpers read text and visibility from views.
 */
package com.dormenex.caller.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts UserDetailActivity as the app's list does: every string extra, "" where it has nothing.
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * These are all the string extras the screen reads. intent sets each one to "" first, so a
     * test names only the extras it cares about.
     */
    static final String[] EXTRAS = {"phonenum", "name", "simname", "state", "location", "code",
            "contactId", "country", "time", "photo", "ContactType"};
    Application app;
    FakeProvider contacts, callLog;

    @Before
    public void setUpProviders() {
        app = RuntimeEnvironment.getApplication();
        contacts = Robolectric.setupContentProvider(FakeProvider.class, ContactsContract.AUTHORITY);
        // The providers are registered anew for each test, so rows inserted in one test never
        // reach the next.
        callLog = Robolectric.setupContentProvider(FakeProvider.class, CallLog.AUTHORITY);
    }

    static Intent intent(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class);
        for (String key : EXTRAS) {
            intent.putExtra(key, "");
        }
        // Arguments come as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // at the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    // Alice, a named number that is no device contact; callers add or replace extras with putExtra.
    static Intent alice() {
        return intent("name", "Alice Walker", "phonenum", "7400123456", "code", "44", "simname", "Three",
                "state", "London", "country", "United Kingdom");
    }

    UserDetailActivity open(Intent intent) {
        // setup drives the activity through create, start and resume to visible. The 200 ms idle
        // then runs work the screen posted while opening.
        UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        idle(200);
        return activity;
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock and runs whatever falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Runs the main looper until the condition holds (answers from other threads), for 10 s at most.
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 20 ms of real time for background threads and then advances the looper
        // 50 ms. When the limit is reached it returns without error, leaving the caller's
        // assertions to fail.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle(50);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shown(View root, int id) {
        // Only the view's own visibility counts, not its parents'.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
