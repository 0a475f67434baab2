/*
 * Robolectric tests of the detail screen's number lookup against a local HTTP server. The server
 * is started before each test on the port of R.string.lookup_url and stopped after it. Each test
 * opens the screen through ScreenTest's helpers and waits until the loading spinner in the latest
 * dialog is hidden. It then checks the dialog, the screen, toasts, the saved search history or the
 * rating prompt. The last test calls ContactApiService's offline lookup directly.
 */
package com.dormenex.caller.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.example.service.ContactApiService;
import com.example.util.PreferenceStore;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LookupServer;

// The caller-ID lookup against the stand-in server, answering from the README's sample file.
public class LookupTest extends ScreenTest {
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // The server uses the port from the app's own lookup address so the app's requests reach
        // it. The file lists the numbers it answers for.
        server = LookupServer.start(Uri.parse(app.getString(R.string.lookup_url)).getPort(), "stubs/server/numbers.txt");
    }

    @After
    public void stopServer() {
        // A zero delay closes the server at once, freeing the port for the next test's server.
        server.stop(0);
    }

    UserDetailActivity lookup(String number, String code) throws Exception {
        return lookup(intent("phonenum", number, "code", code));
    }

    UserDetailActivity lookup(Intent intent) throws Exception {
        UserDetailActivity a = open(intent);
        // The answer comes from a background thread, so the test polls, idling the main looper,
        // until the spinner is hidden.
        waitFor(() -> !shown(dialog(), R.id.pb_loading));
        return a;
    }

    static View dialog() {
        // Expects that a dialog has been shown. After a lookup, the latest dialog is the result
        // dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void foundNumberShowsInDialogAndOnTheScreenAfterOk() throws Exception {
        UserDetailActivity a = lookup("7400123456", "44");
        View dialog = dialog();
        assertEquals("Alice Walker", text(dialog, R.id.dialog_tv_name));
        assertEquals("(+44) 7400123456", text(dialog, R.id.dialog_mobilenumber));
        assertEquals("Unknown", a.tvName.getText().toString());
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertEquals("Alice Walker", a.tvName.getText().toString());
        assertEquals("Three", a.tvSimName.getText().toString());
        // Place and country both come from the offline facts, and both are United Kingdom for this
        // number.
        assertEquals("United Kingdom, United Kingdom", a.tvLocation.getText().toString());
        JSONArray history = new JSONArray(PreferenceStore.getSearchedContacts(app));
        assertEquals("alice@example.com", history.getJSONObject(0).getString("email"));
    }

    @Test
    public void missingCountryStillLooksUp() throws Exception {
        Intent noCountry = intent("phonenum", "7400123456", "code", "44");
        noCountry.removeExtra("country");
        lookup(noCountry);
        assertEquals("Alice Walker", text(dialog(), R.id.dialog_tv_name));
    }

    @Test
    public void okSavesTheContactOnceAndPromptsForARatingOnce() throws Exception {
        // The flag is reset because it is static and an earlier test may have cleared it.
        MainActivity.shouldShowAd = true;
        lookup("9876543210", "91");
        View ok = dialog().findViewById(R.id.dialog_btn_ok);
        ok.performClick();
        // A second OK click must not add a second history entry.
        ok.performClick();
        JSONArray history = new JSONArray(PreferenceStore.getSearchedContacts(app));
        assertEquals(1, history.length());
        assertEquals("Ravi Kumar", history.getJSONObject(0).getString("name"));
        // At 1.9 s no AlertDialog is showing yet. After 200 ms more, exactly one rating prompt
        // shows and the flag is cleared.
        idle(1900);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        idle(200);
        int prompts = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            prompts += d instanceof AlertDialog && d.isShowing() ? 1 : 0;
        }
        assertEquals(1, prompts);
        assertFalse(MainActivity.shouldShowAd);
    }

    @Test
    public void unknownNumberIsNotFound() throws Exception {
        lookup("5550100", "1");
        assertEquals("Contact not found", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverDownHidesResultAndButtons() throws Exception {
        // With the server stopped first, the request fails. The dialog then hides its result area
        // and buttons.
        server.stop(0);
        lookup("7400123456", "44");
        assertFalse(shown(dialog(), R.id.dialog_apiSearchResult));
        assertFalse(shown(dialog(), R.id.dialog_button_layout));
    }

    @Test
    public void offlineSaysCheckYourConnection() {
        // With no active network, the screen does not look up; it shows a toast and no showing
        // dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(intent("phonenum", "7400123456", "code", "44"));
        assertEquals("Check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void numberFactsComeFromTheNumberItself() {
        // The digits and code alone give carrier, place and country. "12" with an empty code
        // cannot be parsed, so each fact is "", still followed by "done".
        assertEquals(Arrays.asList("Three", "United Kingdom", "United Kingdom", "United Kingdom", "done"), facts("7400123456", "44"));
        assertEquals(Arrays.asList("", "", "", "", "done"), facts("12", ""));
    }

    static List<String> facts(String number, String code) {
        final List<String> facts = new ArrayList<>();
        // Nulls are passed because the offline lookup uses neither the context nor the listener.
        new ContactApiService(null, null).lookup(number, code, new ContactApiService.ContactLookupListener() {
            public void onSimName(String simName) {
                facts.add(simName);
            }

            public void onState(String state) {
                facts.add(state);
            }

            public void onLocation(String location) {
                facts.add(location);
            }

            public void onCountry(String country) {
                facts.add(country);
            }

            public void onComplete() {
                facts.add("done");
            }
        });
        return facts;
    }
}
