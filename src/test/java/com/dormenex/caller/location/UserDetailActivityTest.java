/*
 * Robolectric tests of the detail screen's fields and actions, with no lookup server. They cover
 * what the screen shows for a named number, which rows a device contact adds, and the intents,
 * services or stored changes each row, menu item and dialog causes. Tests seed FakeProvider tables
 * before opening the screen, because the screen reads them while opening. They then click views
 * and take the next started activity or service from the Robolectric shadows. Permissions,
 * installed packages, the SIM country and the geocoder are set through shadows only where a test
 * needs them.
 */
package com.dormenex.caller.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.service.LocationFinder;
import com.example.util.PreferenceStore;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserDetailActivityTest extends ScreenTest {
    /**
     * The mimetype of a WhatsApp voice-call data row; the voice-call intent must carry it as its
     * type.
     */
    static final String VOIP = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";

    Intent next(Activity a) {
        // Pops the next started activity, so consecutive calls see successive intents, and null
        // means none was started.
        return shadowOf(a).getNextStartedActivity();
    }

    void deviceContact() {
        // Id 7 in phone_lookup makes the number a device contact. Other seeded rows use contact id
        // 7 to belong to it.
        contacts.insert("phone_lookup", 7, "Alice Walker", "7400123456");
    }

    @Test
    public void namedNumberShowsNameNumberSimPlaceAndSave() {
        UserDetailActivity a = open(alice());
        assertEquals("Alice Walker", a.tvName.getText().toString());
        assertEquals("(+44) 7400123456", a.tvMobileNo.getText().toString());
        assertEquals("Three", a.tvSimName.getText().toString());
        assertEquals("London, United Kingdom", a.tvLocation.getText().toString());
        assertTrue(shown(a.getWindow().getDecorView(), R.id.layout_save_contact));
        assertFalse(shown(a.getWindow().getDecorView(), R.id.layout_edit));
        assertFalse(shown(a.getWindow().getDecorView(), R.id.lout_email));
        assertFalse(shown(a.getWindow().getDecorView(), R.id.lout_whatssapp_message));
    }

    @Test
    public void socialNetworkShowsNumberWithoutCode() {
        UserDetailActivity a = open(alice().putExtra("ContactType", "Social Network"));
        // A "Social Network" contact shows a space and the bare number, with no "(+44)".
        assertEquals(" 7400123456", a.tvMobileNo.getText().toString());
    }

    @Test
    public void deviceContactShowsEmailRowAndEditAndEmailOpensMailto() {
        deviceContact();
        // The two emails of contact 7 join with a comma. The mailto URI encodes each @ as %40 and
        // the comma as %2C.
        contacts.insert("data_emails", 7, "alice@example.com", 1);
        contacts.insert("data_emails", 7, "a.walker@example.com", 2);
        UserDetailActivity a = open(alice());
        assertEquals("alice@example.com,a.walker@example.com", a.tvEmail.getText().toString());
        assertTrue(shown(a.getWindow().getDecorView(), R.id.layout_edit));
        assertFalse(shown(a.getWindow().getDecorView(), R.id.layout_save_contact));
        a.emailLayout.performClick();
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:alice%40example.com%2Ca.walker%40example.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void editReturnsContactChangedAndLocationFinderReloadsContacts() {
        deviceContact();
        contacts.insert("data_phones", "Alice Walker", "7400123456");
        contacts.insert("data_phones", "Bob Stone", "7400999999");
        UserDetailActivity a = open(alice());
        a.editLayout.performClick();
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
        assertEquals("content://com.android.contacts/contacts/7", edit.intent.getDataString());
        shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("Contact changed", ShadowToast.getTextOfLatestToast());
        Intent refresh = shadowOf(app).getNextStartedService();
        // The service is built with the captured intent, so its start command carries the refresh
        // extra.
        LocationFinder finder = Robolectric.buildService(LocationFinder.class, refresh).create().startCommand(0, 1).get();
        assertEquals(2, finder.getContacts().size());
    }

    @Test
    public void menuSharesCopiesAndSearchesTheWeb() {
        UserDetailActivity a = open(alice());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        shadowOf(a).clickMenuItem(R.id.menu_share);
        Intent share = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Alice Walker\n7400123456", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(a).clickMenuItem(R.id.menu_copy_number);
        assertEquals("7400123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("7400123456 copied to clipboard", ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.menu_copy_name);
        assertEquals("Alice Walker", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(a).clickMenuItem(R.id.menu_search_web);
        assertEquals("https://www.google.com/search?q=Alice%20Walker", next(a).getDataString());
    }

    @Test
    public void callRowsCallOnlyWithCallPhonePermission() {
        UserDetailActivity a = open(alice());
        a.callLayout.performClick();
        assertNull(next(a));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        for (View row : new View[]{a.callLayout, a.callItem}) {
            row.performClick();
            Intent call = next(a);
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:7400123456", call.getDataString());
        }
    }

    @Test
    public void smsAndSaveContact() {
        UserDetailActivity a = open(alice());
        a.smsLayout.performClick();
        assertEquals("sms:7400123456", next(a).getDataString());
        a.saveContactLayout.performClick();
        Intent save = next(a);
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, save.getAction());
        assertEquals("Alice Walker", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
        idle(100);
    }

    @Test
    public void whatsAppRowsOpenMessageAndVoiceCall() {
        installWhatsApp();
        deviceContact();
        contacts.insert("data", 10, 7, VOIP, "com.whatsapp", "Voice call");
        contacts.insert("data", 11, 7, "vnd.android.cursor.item/vnd.com.whatsapp.profile", "com.whatsapp", "Message");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        UserDetailActivity a = open(alice());
        a.whatsAppMessageLayout.performClick();
        Intent message = next(a);
        assertEquals("smsto:447400123456", message.getDataString());
        assertEquals("com.whatsapp", message.getPackage());
        a.whatsAppAudioCallLayout.performClick();
        Intent call = next(a);
        assertEquals("content://com.android.contacts/data/10", call.getDataString());
        assertEquals(VOIP, call.getType());
        idle(100);
    }

    @Test
    public void whatsAppWithoutTheContactsRowsSaysSo() {
        installWhatsApp();
        deviceContact();
        UserDetailActivity a = open(alice());
        a.whatsAppMessageLayout.performClick();
        assertEquals("cannot find this contact on whatsapp", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
    }

    /**
     * Registers a bare package named com.whatsapp, so the package manager reports WhatsApp as
     * installed.
     */
    void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void blockAndUnblockAreConfirmedAndStored() {
        UserDetailActivity a = open(alice());
        a.blockLayout.performClick();
        confirm();
        assertEquals("UNBLOCK", a.tvBlock.getText().toString());
        assertTrue(PreferenceStore.getBlockedContacts(app).contains("7400123456"));
        UserDetailActivity again = open(alice());
        assertEquals("UNBLOCK", again.tvBlock.getText().toString());
        again.blockLayout.performClick();
        confirm();
        assertEquals("[]", PreferenceStore.getBlockedContacts(app));
        assertEquals("BLOCK", open(alice()).tvBlock.getText().toString());
    }

    @Test
    public void mapMarksTheIntentsPlaceWithTheTime() throws Exception {
        // With location permission granted, the map marks the intent's lat and longi with the time
        // extra as the title.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final UserDetailActivity a = open(alice().putExtra("location", "Big Ben").putExtra("lat", 51.5)
                .putExtra("longi", -0.12).putExtra("time", "10:30"));
        // The marker is added asynchronously, so the test polls the map view's text.
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.map).contains("Marker"));
        assertTrue(text(a.getWindow().getDecorView(), R.id.map).contains("Marker \"10:30\" at 51.5, -0.12"));
    }

    // The device's geocoder, answering London and noting whether it was asked on the main thread.
    @Implements(Geocoder.class)
    public static class LondonGeocoder {
        /**
         * Stays null until the shadow is called. FALSE afterwards shows the lookup ran off the
         * main thread.
         */
        static Boolean askedOnMainThread;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // On a worker thread without a looper, myLooper gives null, which also counts as off
            // the main thread.
            askedOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            Address london = new Address(Locale.UK);
            london.setLatitude(51.5);
            london.setLongitude(-0.12);
            return Collections.singletonList(london);
        }
    }

    @Test
    @Config(shadows = LondonGeocoder.class)
    public void mapGeocodesTheStateOffTheMainThread() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final UserDetailActivity a = open(alice());
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.map).contains("Marker"));
        assertTrue(text(a.getWindow().getDecorView(), R.id.map).contains("Marker \"\" at 51.5, -0.12"));
        assertEquals(Boolean.FALSE, LondonGeocoder.askedOnMainThread);
    }

    @Test
    public void callHistoryListsTheNumbersCallsNewestFirst() {
        callLog.insert("calls", "7400123456", 1, 1000L, 30);
        callLog.insert("calls", "7400123456", 3, 3000L, 0);
        callLog.insert("calls", "7400123456", 2, 2000L, 65);
        callLog.insert("calls", "7400999999", 1, 4000L, 5);
        UserDetailActivity a = open(alice());
        a.callHistoryLayout.performClick();
        // The intent the row started is replayed into SpecificCallHistoryActivity, which queries
        // the callLog provider.
        ListAdapter calls = callList(next(a));
        assertEquals(3, calls.getCount());
        assertTrue(calls.getItem(0).toString().startsWith("Missed"));
        assertTrue(calls.getItem(1).toString().startsWith("Outgoing") && calls.getItem(1).toString().endsWith("01:05"));
        assertTrue(calls.getItem(2).toString().startsWith("Incoming"));
        assertEquals(0, callList(new Intent().putExtra("num", "1")).getCount());
    }

    static ListAdapter callList(Intent intent) {
        // Builds and sets up the activity for the given intent and returns its list's adapter.
        return ((ListView) Robolectric.buildActivity(SpecificCallHistoryActivity.class, intent).setup().get()
                .findViewById(R.id.lv_call_history)).getAdapter();
    }

    @Test
    public void toolbarBackReturnsOk() {
        UserDetailActivity a = open(alice());
        for (int i = 0; i < a.toolbar.getChildCount(); i++) {
            if (a.toolbar.getChildAt(i) instanceof ImageButton) {
                a.toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void normalizeNumberGivesDigitsOfE164OrNull() {
        assertEquals("442079460000", UserDetailActivity.normalizeNumber(app, "+44 (20) 7946-0000"));
        assertNull(UserDetailActivity.normalizeNumber(app, "call me"));
    }
}
