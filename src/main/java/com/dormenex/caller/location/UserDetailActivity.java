/*
 * Shows one phone number's details, taken from the launching Intent's extras, and offers actions
 * on it: call, text, save or edit the contact, WhatsApp chat or call, email, block, share and
 * copy. onCreate posts loadContactData after a short delay. loadContactData reads the extras into
 * fields, finds the views, calls bindContactViews and then searchContact; when the name is empty,
 * searchContact opens a dialog and asks ContactApiService for a name, email and image. Confirming
 * that dialog adds the number to a searched-contacts list and rebinds the views with the service's
 * answer. Blocked and searched contacts are JSON lists of ContactData, read and written through
 * PreferenceStore with Gson. When online, the map is centred in onMapReady by geocoding the
 * locationQuery that bindContactViews sets.
 */
package com.dormenex.caller.location;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import analytics.sdk.core.config.AppConfig;

import com.letter.drawable.DrawableShape;
import com.letter.drawable.LetterDrawable;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.object.ContactData;
import com.example.service.ContactApiService;
import com.example.service.LocationFinder;
import com.example.util.AdListenerHelper;
import com.example.util.ConnectionManager;
import com.example.util.PreferenceStore;
import com.example.util.RatingPrompt;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * The activity passes itself to getMapAsync in initMap, so it implements OnMapReadyCallback and
 * gets onMapReady once the map fragment has a map.
 */
public class UserDetailActivity extends AppCompatActivity implements OnMapReadyCallback {
    TextView tvName, tvMobileNo, tvSimName, tvLocation, tvEmail, tvWhatsAppMessage, tvWhatsAppAudioCall, tvWhatsAppVideoCall, tvBlock;
    ImageView ivProfile, ivBlock, whatsAppCallIcon;
    ImageView ivTextDrawable;
    LinearLayout callLayout, smsLayout, editLayout, saveContactLayout, blockLayout;
    private LinearLayout whatsAppLayout;
    RelativeLayout callItem, whatsAppMessageLayout, whatsAppAudioCallLayout, whatsAppVideoCallLayout;
    RelativeLayout callHistoryLayout, locationLayout, emailLayout;
    ProgressBar progressBar;
    RelativeLayout apiResultLayout;
    private Dialog searchDialog;
    private TextView dialogName, dialogNumber, dialogLocation;
    TextView cancelButton;
    private LinearLayout dialogButtonLayout;
    private ImageView dialogLetterImage, dialogProfileImage;
    Button okButton;
    Toolbar toolbar;
    ConnectionManager connectionManager;
    /**
     * This is set in onCreate and read again in searchContact. It decides whether bindContactViews
     * builds locationQuery and loads the map or hides the map fragment.
     */
    Boolean connected = false;
    /**
     * This text is geocoded in onMapReady. Only bindContactViews sets it, and only when connected:
     * to the state, or to the "Not Determine" marker when there is no country. When it is empty,
     * onMapReady skips geocoding and the map uses the lat and lng from the Intent.
     */
    String locationQuery = "";
    /**
     * Type erasure drops List's type argument at runtime. The anonymous TypeToken subclass keeps
     * it, so Gson can rebuild the stored JSON arrays as List<ContactData> and not as lists of
     * maps.
     */
    Type listType = new TypeToken<List<ContactData>>() {
    }.getType();

    private LetterDrawable.Builder drawableBuilder;
    /**
     * RECT is passed as the shape value to every letter drawable built for the header and the
     * dialog.
     */
    private DrawableShape shape = DrawableShape.RECT;
    /**
     * The value "Social Network", compared ignoring case, drops the country code from the number
     * labels and hides the WhatsApp section and the map in bindContactViews.
     */
    private String contactType = "";
    /**
     * Only email starts as ""; photo and location stay null until loadContactData reads the
     * extras. email is overwritten first by the service's answer and then by the device contact
     * lookup in bindContactViews.
     */
    String photo, location, email = "";
    /**
     * This holds the photo fetched synchronously by Picasso in bindContactViews. It is null when
     * there is no photo or when that fetch throws.
     */
    private Bitmap photoBitmap = null;
    String name, phoneNumber, simName, state;
    String countryCode;
    ArrayList<ContactData> blockedContacts;
    /**
     * These come from the "lat" and "longi" extras, with 0.0 when missing. A pair of 0.0 values is
     * read as no coordinates. geocodeLocation overwrites both with its first result before
     * onMapReady places the marker.
     */
    double lat, lng;
    /**
     * When time is not empty it becomes the marker title; otherwise location is used.
     */
    String time, country;
    String contactId;
    LatLng latLng;
    private InterstitialAd interstitialAd;
    ContactApiService contactApiService;
    private Gson gson;

    // Falls back to a random id when no contact matches the number.
    public static int getContactIdByNumber(String number, Context context) { //number = phone number

        // Encoding keeps characters such as '+' or '#' inside one path segment of the PhoneLookup
        // filter URI, so they are not read as URI syntax.
        number = Uri.encode(number);
        Random rand = new Random();
        // A random int, which may be negative, is the fallback id. bindContactViews and openEmail
        // pass it on to getEmailByContactId like any real id.
        int contactid = rand.nextInt();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number);
        Cursor contactLookup = context.getContentResolver().query(uri, new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        if (contactLookup != null) {
            // Each row overwrites contactid, so when several contacts match the number, the id of
            // the last row returned wins.
            while (contactLookup.moveToNext()) {
                contactid = contactLookup.getInt(contactLookup.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            contactLookup.close();
        }
        return contactid;

    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            // Flag 0 asks for no extra info. The call only matters for whether it throws
            // NameNotFoundException, which means the package is not installed.
            context.getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String normalizeNumber(Context context, String inputnumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String mNumber = null;
        // Everything but digits and '+' is removed before parsing. For example, "098765 43210"
        // becomes "09876543210".
        inputnumber = inputnumber.replaceAll("[^0-9+]", "");
        try {
            // The SIM's country ISO, in upper case, is the default region for numbers without a
            // leading '+'. With SIM "in", "09876543210" parses as +91 9876543210 with the trunk 0
            // dropped. With an empty ISO, only numbers that already start with '+' parse.
            PhoneNumber phone = phoneUtil.parse(inputnumber, ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).
                    getSimCountryIso().toUpperCase());
            // E.164 gives "+919876543210", and removing the non-digits leaves "919876543210". A
            // NumberParseException leaves mNumber null, and null is returned.
            mNumber = phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164);
            mNumber = mNumber.replaceAll("[^0-9]", "");
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return mNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // The analytics event is sent only when AppConfig enables Answers.
        if (AppConfig.isAnswersEnabled()) {
            Answers.getInstance().logCustom(new CustomEvent("14. UserDetail Activity Open"));
        }

        connectionManager = new ConnectionManager(this);
        connected = connectionManager.isConnected();

        // Both branches post loadContactData to the main thread's looper, after 100 ms when online
        // and 50 ms when offline. The layout set above is in place before any view is looked up.
        if (connected) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loadContactData();
                }
            }, 100);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loadContactData();
                }
            }, 50);
        }
    }

    public void loadContactData() {

        // gson has to exist before the OK button can call saveSearchedContact. drawableBuilder has
        // to exist before bindContactViews or the dialog draws a letter.
        gson = new Gson();
        drawableBuilder = LetterDrawable.builder().defaults();
        try {
            // getStringExtra returns null for a missing key and does not throw. contactType can
            // therefore be null, and bindContactViews reads it only inside try blocks.
            contactType = getIntent().getStringExtra("ContactType");
        } catch (Exception e) {
            contactType = "";
        }
        phoneNumber = getIntent().getStringExtra("phonenum");
        name = getIntent().getStringExtra("name");
        // A missing name becomes "". The charAt and equals calls on it in bindContactViews then
        // work, and TextUtils.isEmpty in searchContact sees an unknown caller and opens the lookup
        // dialog.
        if (name == null) {
            name = "";
        }
        simName = getIntent().getStringExtra("simname");
        state = getIntent().getStringExtra("state");
        location = getIntent().getStringExtra("location");
        lat = getIntent().getDoubleExtra("lat", 0.0);
        // The longitude extra is stored under the key "longi", not "lng".
        lng = getIntent().getDoubleExtra("longi", 0.0);
        countryCode = getIntent().getStringExtra("code");
        contactId = getIntent().getStringExtra("contactId");
        country = getIntent().getStringExtra("country");
        time = getIntent().getStringExtra("time");
        photo = getIntent().getStringExtra("photo");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        // RESULT_OK is set before finish, so the launching activity gets an OK result when the
        // user taps back in the toolbar.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                UserDetailActivity.this.finish();
            }
        });

        // Every view that bindContactViews and its listeners touch has to be found here first,
        // because bindContactViews is called right after these lookups.
        tvName = findViewById(R.id.tvName);
        tvMobileNo = findViewById(R.id.tvMobileno);
        tvLocation = findViewById(R.id.tvlocation);
        tvEmail = findViewById(R.id.tvEmail);
        tvSimName = findViewById(R.id.tvSimname);
        tvWhatsAppMessage = findViewById(R.id.tvWhatssappMessage);
        tvWhatsAppAudioCall = findViewById(R.id.tvWhatssappMessage_audio_call);
        tvWhatsAppVideoCall = findViewById(R.id.tvWhatssappMessage_video_call);
        tvBlock = findViewById(R.id.tvBlock);
        ivTextDrawable = findViewById(R.id.ivTextDrawable);
        ivProfile = findViewById(R.id.ivProfile);
        ivBlock = findViewById(R.id.ivBlock);
        callLayout = findViewById(R.id.layout_call);
        smsLayout = findViewById(R.id.layout_sms);
        editLayout = findViewById(R.id.layout_edit);
        saveContactLayout = findViewById(R.id.layout_save_contact);
        blockLayout = findViewById(R.id.layout_block);
        callItem = findViewById(R.id.lout_call);
        callHistoryLayout = findViewById(R.id.lout_call_history);
        emailLayout = findViewById(R.id.lout_email);
        locationLayout = findViewById(R.id.lout_location);

        whatsAppLayout = findViewById(R.id.main_whatsApp_layout);
        whatsAppMessageLayout = findViewById(R.id.lout_whatssapp_message);
        whatsAppAudioCallLayout = findViewById(R.id.lout_whatssapp_message_audio_call);
        whatsAppVideoCallLayout = findViewById(R.id.lout_whatssapp_message_video_call);
        whatsAppCallIcon = findViewById(R.id.lout_whatssapp_call);

        // The Intent's data is shown first. searchContact may then open the lookup dialog over it
        // and rebind later with the service's result.
        bindContactViews();

        searchContact();
    }


    public void searchContact() {
        // The listener is built before the dialog, but its callbacks use progressBar and the
        // dialog's views. Those exist only after the dialog below is inflated, and lookup is
        // called only after that.
        contactApiService = new ContactApiService(UserDetailActivity.this, new ContactApiService.ContactApiListener() {
            @Override
            public void onFinish() {
                // onFinish hides the spinner on every outcome.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The response bytes are decoded with the platform's default charset.
                String strResult = new String(response);
                try {
                    JSONObject jBase = new JSONObject(strResult);
                    // getString turns any JSON value into text, so both 1 and "1" match. A JSON
                    // null comes back as the string "null", which is why the checks below test for
                    // "null" as well as "".
                    String resultStatus = jBase.getString("status_code");
                    if (resultStatus.equalsIgnoreCase("1")) {
                        JSONObject jInfo = jBase.getJSONObject("info");
                        // These assignments replace the Intent's name, email and photo. The OK
                        // button saves and displays these service values.
                        name = jInfo.getString("name");
                        email = jInfo.getString("email");
                        photo = jInfo.getString("image");
                        Log.d("UserDetail", "photo :- " + photo);
                        // With no usable name, the result areas are hidden, a toast is shown and
                        // the dialog closes without saving anything.
                        if (name.equalsIgnoreCase("") || name.equalsIgnoreCase("null")) {
                            progressBar.setVisibility(View.GONE);
                            dialogButtonLayout.setVisibility(View.GONE);
                            apiResultLayout.setVisibility(View.GONE);
                            Toast.makeText(UserDetailActivity.this, "Contact not found", Toast.LENGTH_SHORT).show();
                            searchDialog.dismiss();
                        } else {
                            dialogButtonLayout.setVisibility(View.VISIBLE);
                            apiResultLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            dialogName.setText(name);
                            dialogNumber.setText("(+" + countryCode + ") " + phoneNumber);
                            // nextInt(3) returns 0, 1 or 2, so an interstitial is requested on one
                            // successful lookup in three.
                            if (new Random().nextInt(3) == 1) {
                                showInterstitialAd();
                            }
                        }

                        // Without a photo, a letter tile is shown: "#" for no name, else the
                        // name's first character in upper case, so "alex" shows "A".
                        if (photo.equalsIgnoreCase("null") || photo.equalsIgnoreCase("")) {
                            dialogProfileImage.setVisibility(View.GONE);
                            dialogLetterImage.setVisibility(View.VISIBLE);
                            if (name.equalsIgnoreCase("") || name.equalsIgnoreCase("null")) {
                                LetterDrawable drawable = drawableBuilder.letter("#", shape.value());
                                dialogLetterImage.setImageDrawable(drawable);
                            } else {
                                LetterDrawable drawable = drawableBuilder.letter(String.valueOf(name.toUpperCase().charAt(0)), shape.value());
                                dialogLetterImage.setImageDrawable(drawable);
                            }

                        } else {
                            dialogProfileImage.setVisibility(View.VISIBLE);
                            dialogLetterImage.setVisibility(View.GONE);
                            // Picasso loads the image in the background and shows the contacts
                            // drawable until the image arrives.
                            Picasso.with(UserDetailActivity.this)
                                    .load(photo)
                                    .placeholder(R.drawable.contacts)
                                    .into(dialogProfileImage);
                        }

                    } else {
                        // Any status other than "1" closes the dialog with a "Contact not found"
                        // toast.
                        progressBar.setVisibility(View.GONE);
                        searchDialog.dismiss();
                        Toast.makeText(UserDetailActivity.this, "Contact not found", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a request failure the dialog stays open with its result areas hidden, so only
                // the cancel button remains useful.
                progressBar.setVisibility(View.GONE);
                dialogButtonLayout.setVisibility(View.GONE);
                apiResultLayout.setVisibility(View.GONE);
            }
        });

        // The dialog and the network lookup happen only when the name is empty. A known name skips
        // the service entirely.
        if (TextUtils.isEmpty(name)) {
            try {
                // The dialog uses the app's no-action-bar theme. Its views are looked up on the
                // dialog, not on the activity.
                searchDialog = new Dialog(UserDetailActivity.this, R.style.AppTheme_NoActionBar);
                searchDialog.setContentView(R.layout.contact_search_dialog_new);
                // The soft keyboard is kept hidden while the dialog is up.
                searchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                progressBar = searchDialog.findViewById(R.id.pb_loading);
                dialogButtonLayout = searchDialog.findViewById(R.id.dialog_button_layout);
                apiResultLayout = searchDialog.findViewById(R.id.dialog_apiSearchResult);
                dialogLetterImage = searchDialog.findViewById(R.id.dialog_ivProfileDrawable);
                dialogProfileImage = searchDialog.findViewById(R.id.dialog_ivProfile);
                dialogName = searchDialog.findViewById(R.id.dialog_tv_name);
                dialogNumber = searchDialog.findViewById(R.id.dialog_mobilenumber);
                dialogLocation = searchDialog.findViewById(R.id.dialog_location);
                cancelButton = searchDialog.findViewById(R.id.dialog_btn_cancel);
                okButton = searchDialog.findViewById(R.id.dialog_btn_ok);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchDialog.dismiss();
                    }
                });

                // The contact goes into the search history first, while email still holds the
                // service's answer (bindContactViews replaces it with the device contact's), then
                // the views are rebound with the service result and the dialog closes.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveSearchedContact();
                        bindContactViews();
                        searchDialog.dismiss();
                    }
                });
                // The location line comes from the Intent's state and country. "Not Determine"
                // hides it, both parts give "Delhi, India", a country alone gives "India", and no
                // country leaves the line as the layout set it.
                if ("Not Determine".equals(country)) {
                    dialogLocation.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(state) && !TextUtils.isEmpty(country)) {
                        dialogLocation.setText(state + ", " + country);
                    } else {
                        if (!TextUtils.isEmpty(country)) {
                            dialogLocation.setText(country);
                        }
                    }
                }

                try {
                    // If show throws, the error is only logged and the lookup below still runs.
                    searchDialog.show();
                } catch (Exception e) {
                    Log.d("UserDetaillActivity", "Error>>>>>>" + e.getMessage());
                }

                // Connectivity is checked again here, because the value from onCreate may be stale
                // by now.
                connected = connectionManager.isConnected();

                if (connected) {
                    // The result areas stay hidden and the spinner shows until onSuccess or
                    // onFailure changes them.
                    dialogButtonLayout.setVisibility(View.GONE);
                    apiResultLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    contactApiService.lookup(phoneNumber, countryCode);
                    // This overload reports carrier, state and country through the listener. Those
                    // fields are read later by saveSearchedContact and by bindContactViews when
                    // the OK button rebinds.
                    contactApiService.lookup(phoneNumber, countryCode, new ContactApiService.ContactLookupListener() {
                        @Override
                        public void onSimName(String simname) {
                            // An empty carrier is stored as "", which bindContactViews turns into
                            // a hidden carrier line.
                            if (!simname.equalsIgnoreCase("")) {
                                simName = simname;
                            } else {
                                simName = "";
                            }
                        }

                        @Override
                        public void onState(String state) {
                            if (!state.equalsIgnoreCase("")) {
                                UserDetailActivity.this.state = state;
                            } else {
                                UserDetailActivity.this.state = "";
                            }
                        }

                        @Override
                        public void onLocation(String location) {
                            if (!location.equalsIgnoreCase("")) {
                            }
                        }

                        @Override
                        public void onCountry(String country) {
                            // An empty country is stored as "Not Determine". The dialog and
                            // bindContactViews treat that marker as no known location.
                            if (!country.equalsIgnoreCase("")) {
                                UserDetailActivity.this.country = country;
                            } else {
                                UserDetailActivity.this.country = "Not Determine";
                            }

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                } else {
                    // Offline, the spinner is shown, a toast asks for a connection, and the dialog
                    // is closed at once.
                    dialogButtonLayout.setVisibility(View.GONE);
                    apiResultLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_SHORT).show();
                    searchDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    private void saveSearchedContact() {
        // After 2 seconds, if MainActivity.shouldShowAd is set, a rating prompt is shown once and
        // the flag is cleared, so later saves don't show it again.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (MainActivity.shouldShowAd) {
                    RatingPrompt rp = new RatingPrompt(UserDetailActivity.this);
                    rp.show();
                    MainActivity.shouldShowAd = false;
                }
            }
        }, 2000);

        ArrayList<ContactData> contactDataArrayList;
        // The stored list is read as JSON. "" means nothing is saved yet and starts an empty list.
        // Gson returns null for the JSON text "null", which the check below skips.
        if (!PreferenceStore.getSearchedContacts(getApplicationContext()).equals("")) {
            contactDataArrayList = gson.fromJson(PreferenceStore.getSearchedContacts(getApplicationContext()), listType);
        } else {
            contactDataArrayList = new ArrayList<>();
        }
        if (contactDataArrayList != null) {
            try {
                // The probe holds only the number and country code, so contains finds duplicates
                // by ContactData.equals. The same object is then filled in and appended only if it
                // is new.
                ContactData contactData = new ContactData();
                contactData.setPhonenumber(phoneNumber);
                contactData.setCountryCode(countryCode);
                if (!contactDataArrayList.contains(contactData)) {
                    // The API_SEARCHED_CONTACT flag marks this record as added from a service
                    // search. Coordinates, time and location are stored empty.
                    contactData.setFlag(contactData.API_SEARCHED_CONTACT);
                    contactData.setName(name);
                    contactData.setPhonenumber(phoneNumber);
                    contactData.setCountryCode(countryCode);
                    contactData.setLat(0.0);
                    contactData.setLongi(0.0);
                    contactData.setTime("");
                    // The string "null" from the service is stored as "", just like a missing
                    // value, for both email and photo.
                    if (!email.equalsIgnoreCase("null") && !email.equalsIgnoreCase("")) {
                        contactData.setEmail(email);
                    } else {
                        contactData.setEmail("");
                    }
                    if (!photo.equalsIgnoreCase("") && !photo.equalsIgnoreCase("null")) {
                        contactData.setPhotoId(photo);
                    } else {
                        contactData.setPhotoId("");
                    }
                    contactData.setSimname(simName);
                    contactData.setState(state);
                    contactData.setCountry(country);
                    contactData.setLocation("");
                    contactDataArrayList.add(contactData);
                    // The whole list is serialised again and written back. This happens only when
                    // a record was added, so a duplicate leaves the stored text unchanged.
                    PreferenceStore.saveSearchedContacts(UserDetailActivity.this, new Gson().toJson(contactDataArrayList));
                }
            } catch (Exception e) {
            }
        }
    }

    private boolean contactExists(String number) {
        /// number is the phone number
        try {
            if (number == null) {
                return false;
            }
            // PhoneLookup matches by phone number, so formatting differences such as spaces need
            // not match a stored contact's text exactly.
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
            try {
                // One matching row is enough for true. The finally block closes the cursor even on
                // that early return.
                if (cur != null && cur.moveToFirst()) {
                    return true;
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public void bindContactViews() {
        // This fills every view from the current fields and sets all click listeners. It runs once
        // from loadContactData and again from the dialog's OK button, so it must be safe to call
        // twice.
        if (TextUtils.isEmpty(name)) {
            tvName.setText("Unknown");
        } else {
            tvName.setText(name);
        }

        // The default label is "(+91) 9876543210". A "Not Determine" country drops the code, and a
        // "Social Network" type, checked last, wins with " 9876543210".
        tvMobileNo.setText("(+" + countryCode + ") " + phoneNumber);
        try {
            if (country.equals("Not Determine")) {
                tvMobileNo.setText(phoneNumber);
            }
            if (contactType.equalsIgnoreCase("Social Network")) {
                tvMobileNo.setText(" " + phoneNumber);
            }
        } catch (Exception e) {
        }
        // An empty carrier name hides its line.
        if (simName.equals("")) {
            tvSimName.setVisibility(View.GONE);
        } else {
            tvSimName.setVisibility(View.VISIBLE);
            tvSimName.setText(simName);
        }
        tvWhatsAppMessage.setText("Message (+" + countryCode + ") " + phoneNumber);
        tvWhatsAppAudioCall.setText("Voice call  (+" + countryCode + ") " + phoneNumber);
        tvWhatsAppVideoCall.setText("Video call  (+" + countryCode + ") " + phoneNumber);

        try {
            // For "Social Network", the WhatsApp section and the map's view are hidden, and the
            // WhatsApp labels lose the country code.
            if (contactType.equalsIgnoreCase("Social Network")) {
                whatsAppLayout.setVisibility(View.GONE);
                getSupportFragmentManager().findFragmentById(R.id.map).getView().setVisibility(View.GONE);
                tvWhatsAppMessage.setText("Message " + phoneNumber);
                tvWhatsAppAudioCall.setText("Voice call  " + phoneNumber);
                tvWhatsAppVideoCall.setText("Video call  " + phoneNumber);
            }
        } catch (Exception e) {
        }

        try {
            // The email always comes again from the device contact with this number. When there is
            // no such contact, getContactIdByNumber's random id is queried, and any failure gives
            // "".
            email = getEmailByContactId(getContactIdByNumber(phoneNumber, getApplicationContext()));
        } catch (Exception e) {
            email = "";
        }
        if (!email.equals("")) {
            emailLayout.setVisibility(View.VISIBLE);
            tvEmail.setText(email);
        } else {
            emailLayout.setVisibility(View.GONE);
        }

        // The message and voice rows show only when the com.whatsapp package is installed. The
        // video row keeps the visibility the layout gave it.
        if (isPackageInstalled(getApplicationContext(), "com.whatsapp")) {
            whatsAppMessageLayout.setVisibility(View.VISIBLE);
            whatsAppAudioCallLayout.setVisibility(View.VISIBLE);
        } else {
            whatsAppMessageLayout.setVisibility(View.GONE);
            whatsAppAudioCallLayout.setVisibility(View.GONE);
        }

        // null, "" and "null" all count as no photo, so a letter tile is drawn instead.
        if (photo == null || photo.equals("") || photo.equals("null")) {
            ivProfile.setVisibility(View.GONE);
            ivTextDrawable.setVisibility(View.VISIBLE);
            if (name.equals("")) {
                LetterDrawable drawable = drawableBuilder.letter("#", shape.value());
                ivTextDrawable.setImageDrawable(drawable);
            } else {
                LetterDrawable drawable = drawableBuilder.letter(String.valueOf(name.toUpperCase().charAt(0)), shape.value());
                ivTextDrawable.setImageDrawable(drawable);
            }
        } else {
            ivTextDrawable.setVisibility(View.GONE);
            ivProfile.setVisibility(View.VISIBLE);

            // The first Picasso call fills the view in the background. The second fetches the
            // bitmap synchronously, and any exception from it leaves photoBitmap null.
            Picasso.with(getApplicationContext())
                    .load(photo)
                    .into(ivProfile);
            try {
                photoBitmap = Picasso.with(getApplicationContext())
                        .load(photo)
                        .get();
            } catch (Exception e) {
                photoBitmap = null;
            }
        }

        // The screen offers edit when a device contact has this number, and save otherwise.
        if (contactExists(phoneNumber)) {
            editLayout.setVisibility(View.VISIBLE);
            saveContactLayout.setVisibility(View.GONE);
        } else {
            saveContactLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
        }
        // The block button is set only when a stored blocked list exists. With nothing stored it
        // keeps its layout defaults. Matching uses the same number and country code probe as
        // toggleBlock.
        if (!PreferenceStore.getBlockedContacts(getApplicationContext()).equals("")) {
            blockedContacts = new Gson().fromJson(PreferenceStore.getBlockedContacts(getApplicationContext()), listType);
            ContactData contactData = new ContactData();
            contactData.setPhonenumber(phoneNumber);
            contactData.setCountryCode(countryCode);
            if (blockedContacts.contains(contactData)) {
                ivBlock.setBackgroundResource(R.drawable.iv_block);
                tvBlock.setText("UNBLOCK");
            } else {
                ivBlock.setBackgroundResource(R.drawable.iv_block_user_dialogue);
                tvBlock.setText("BLOCK");
            }
        }

        // Online with no location text, the label becomes "state, country" and the state is
        // geocoded, so Delhi and India show "Delhi, India" and query "Delhi". With a location but
        // 0,0 coordinates, the same query is built. With real coordinates the location text is
        // shown and locationQuery stays "", so the map uses the Intent's coordinates.
        if (connected) {
            if (location.equals("")) {
                if ("Not Determine".equals(country)) {
                    tvLocation.setText(country);
                    locationQuery = country;
                } else {
                    tvLocation.setText(state + ", " + country);
                    locationQuery = state;
                }
            } else {
                if (lat == 0.0 && lng == 0.0) {
                    if ("Not Determine".equals(country)) {
                        locationQuery = country;
                    } else {
                        locationQuery = state;
                    }
                    // If either state or country is null, the location line is hidden and not
                    // shown as "null, null".
                    if (state != null && country != null) {
                        if (country.equals("Not Determine")) {
                            tvLocation.setText(country);
                        } else {
                            tvLocation.setText(state + ", " + country);
                        }
                    } else {
                        tvLocation.setVisibility(View.GONE);
                    }
                } else {
                    tvLocation.setText(location);
                }
            }
        } else {
            // Offline, both branches show the same text, "Not Determine" or "state, country". No
            // query is built, because the map is hidden below.
            if (location.equals("") || location.equalsIgnoreCase("null")) {
                if ("Not Determine".equals(country)) {
                    tvLocation.setText(country);
                } else {
                    tvLocation.setText(state + ", " + country);
                }
            } else {
                if ("Not Determine".equals(country)) {
                    tvLocation.setText(country);
                } else {
                    tvLocation.setText(state + ", " + country);
                }
            }
        }


        // Calling needs the CALL_PHONE permission. Without it the tap does nothing and no
        // permission is requested.
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConfig.isAnswersEnabled()) {
                    Answers.getInstance().logCustom(new CustomEvent("15. Call From UserDetail Activity"));
                }

                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
            }
        });

        callItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
            }
        });

        // The SMS app opens with the number filled in, after an interstitial is requested.
        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialAd();
                sendSms(phoneNumber);
            }
        });

        saveContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An interstitial is requested one time in three before the contacts app opens to
                // create the contact.
                if (new Random().nextInt(3) == 1) {
                    showInterstitialAd();
                }
                createContact(name, phoneNumber);
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialAd();
                // Edit opens only for a number a contact still has. Request code 66 is what
                // onActivityResult watches for.
                if (contactExists(phoneNumber)) {
                    String create_contact_id = findContactIdByNumber(phoneNumber);
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    Uri contactUri = ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI,
                            Long.parseLong(create_contact_id));
                    intent.setData(contactUri);
                    startActivityForResult(intent, 66);
                }
            }
        });

        whatsAppMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialAd();
                openWhatsAppMessage();
            }
        });
        whatsAppAudioCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Answers.getInstance().logCustom(new CustomEvent("17. WhatsApp Audio Call From UserDetail Activity"));
                showInterstitialAd();
                openWhatsAppCall();
            }
        });

        // The video row only requests an interstitial. It starts no call.
        whatsAppVideoCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialAd();
            }
        });

        // toggleBlock asks for confirmation and then changes both the stored list and this button.
        blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Answers.getInstance().logCustom(new CustomEvent("16. Block From UserDetail Activity"));
                toggleBlock();
            }
        });
        callHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserDetailActivity.this, SpecificCallHistoryActivity.class);
                // The number is passed as text under the "num" key. Prefixing "" turns a null
                // number into the string "null".
                intent.putExtra("num", "" + phoneNumber);
                startActivity(intent);

            }
        });
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEmail();
            }
        });

        // The map loads only when online. Offline, its fragment's view is hidden; the try absorbs
        // a missing fragment or view.
        if (connected) {
            initMap();
        } else {
            try {
                getSupportFragmentManager().findFragmentById(R.id.map).getView().setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * For request 66, whatever the result code, a toast is shown and LocationFinder is started
     * with refreshData set to "refreshContactList".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 66) {
            Toast.makeText(UserDetailActivity.this, "Contact changed", Toast.LENGTH_SHORT).show();
            Intent findIntent = new Intent(UserDetailActivity.this, LocationFinder.class);
            findIntent.putExtra("refreshData", "refreshContactList");
            startService(findIntent);
        }
    }

    public void openEmail() {
        // The address comes from the device contact again, not from the email field, and is
        // URI-encoded into a mailto: URI with an empty subject and body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(getEmailByContactId(getContactIdByNumber(phoneNumber, getApplicationContext())))));
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // The chooser lists mail apps. If nothing can start it, a toast says there are no
            // email clients.
            startActivity(Intent.createChooser(intent, "Send email via..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void toggleBlock() {
        if (!PreferenceStore.getBlockedContacts(getApplicationContext()).equals("")) {
            // The blocked list is rebuilt from storage on each tap, or started empty, so it
            // reflects any change saved elsewhere.
            blockedContacts = new Gson().fromJson(PreferenceStore.getBlockedContacts(getApplicationContext()), listType);
        } else {
            blockedContacts = new ArrayList<>();
        }
        ContactData unBlockContactData = new ContactData();
        unBlockContactData.setPhonenumber(phoneNumber);
        unBlockContactData.setCountryCode(countryCode);

        // Membership depends on ContactData.equals with only the number and country code set, the
        // same test bindContactViews uses for the button state.
        if (blockedContacts.contains(unBlockContactData)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to Unblock this number?");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ivBlock.setBackgroundResource(R.drawable.iv_block_user_dialogue);
                            tvBlock.setText("BLOCK");
                            ContactData contactData = new ContactData();
                            contactData.setPhonenumber(phoneNumber);
                            contactData.setCountryCode(countryCode);
                            // Only the first matching entry is removed. The list is then saved
                            // again and the button switches back to BLOCK.
                            if (blockedContacts.contains(contactData)) {
                                int index = blockedContacts.indexOf(contactData);
                                if (index != -1) {
                                    blockedContacts.remove(index);
                                }
                            }
                            PreferenceStore.saveBlockedContacts(getApplicationContext(), new Gson().toJson(blockedContacts));
                            dialog.dismiss();
                        }
                    }
            );
            builder.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
            );
            AlertDialog alert = builder.create();
            alert.show();
            // getButton returns the buttons only after show has created them, so the colours are
            // set after show.
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to block this number?");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ivBlock.setBackgroundResource(R.drawable.iv_block);
                            tvBlock.setText("UNBLOCK");
                            // A blocked record stores the number, name, photo, country code,
                            // carrier and state as they are at the moment of blocking.
                            ContactData contactData = new ContactData();
                            contactData.setPhonenumber(phoneNumber);
                            contactData.setName(name);
                            contactData.setPhotoId(photo);
                            contactData.setCountryCode(countryCode);
                            contactData.setSimname(simName);
                            contactData.setState(state);
                            blockedContacts.add(contactData);
                            PreferenceStore.saveBlockedContacts(getApplicationContext(), new Gson().toJson(blockedContacts));
                            dialog.dismiss();
                        }
                    }
            );
            builder.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
            );
            AlertDialog alert = builder.create();
            alert.show();
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void openWhatsAppMessage() {
        try {
            // A chat opens only if the contact has both a WhatsApp voice call data row and a
            // WhatsApp profile data row. Without a matching contact, both lookups find nothing and
            // the toast is shown.
            String contactId = findContactIdByNumber(phoneNumber);
            if (findWhatsAppCallDataId(contactId) != null) {
                String cleanedNumber = normalizeNumber(UserDetailActivity.this, phoneNumber);
                String dataId = findDataId(getApplicationContext(), contactId, "vnd.android.cursor.item/vnd.com.whatsapp.profile");
                if (dataId != null) {
                    // The number is sent as digits with the country code, for example
                    // "919876543210". The smsto: intent is limited to the WhatsApp package. Any
                    // exception shows "Something went wrong."
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + cleanedNumber));
                    i.setPackage("com.whatsapp");
                    startActivity(i);
                } else {
                    Toast.makeText(this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong.", Toast.LENGTH_SHORT).show();
        }

    }

    public void openWhatsAppCall() {
        // With no matching contact, the id is null and is sent as the text "null", which matches
        // no row. The call data id is then null and the toast is shown.
        String contactId = findContactIdByNumber(phoneNumber);
        String callDataId = findWhatsAppCallDataId(contactId);
        if (callDataId != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_VIEW);
            // The contacts data row's URI with the voip call MIME type, limited to the WhatsApp
            // package, starts a voice call to that entry.
            sendIntent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + callDataId), "vnd.android.cursor.item/vnd.com.whatsapp.voip.call");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } else {
            Toast.makeText(this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    // Returns the data row id of the WhatsApp voice call entry of the given contact id.
    private String findWhatsAppCallDataId(String contactId) {
        String callDataId = null;
        try {
            String whatsapp_audio_call = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
            String whatsapp_account_type = "com.whatsapp";
            String[] projection = {
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data._ID,
                    ContactsContract.RawContacts.ACCOUNT_TYPE,
                    ContactsContract.Data.DATA3};
            String[] selectionArgs = {
                    whatsapp_audio_call, whatsapp_account_type, "" + contactId};

            // The query matches the call MIME type, the com.whatsapp account type and the contact
            // id together. A null cursor throws inside the try, and null is returned.
            Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                    "mimetype =? and account_type=? and contact_id=?", selectionArgs, null);
            if (c.getCount() > 0) {
                callDataId = null;
                while (c.moveToNext()) {
                    String rowContactId = c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    // Each row overwrites callDataId, so the id of the last matching row is
                    // returned.
                    callDataId = c.getString(c.getColumnIndex(ContactsContract.Data._ID));
                    c.getString(c.getColumnIndex(ContactsContract.Data.DATA3));

                    Cursor nameCur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                            new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                            ContactsContract.Contacts._ID + " =?", new String[]{rowContactId}, null);
                    while (nameCur.moveToNext()) {
                    }
                    nameCur.close();

                }
                c.close();

            } else {
                callDataId = null;
            }
        } catch (Exception e) {
        }
        return callDataId;
    }

    private String findContactIdByNumber(String phoneNumber) {
        String contactId = null;
        // An empty or null number skips the query and returns null. Otherwise the first
        // PhoneLookup row's _ID is returned, or null when nothing matches.
        if (!TextUtils.isEmpty(phoneNumber)) {
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor c = getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup._ID},
                    null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    contactId = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    c.close();
                } else {
                    c.close();
                }
            }
        }
        return contactId;
    }

    public String findDataId(Context context, String contactId, String mimeType) {
        // The result is the first data row id of the contact with the given MIME type, such as the
        // WhatsApp profile type, or null for an empty type or no match.
        String dataId = null;
        if (!TextUtils.isEmpty(mimeType)) {
            ContentResolver cr = context.getContentResolver();
            // The two placeholders take the MIME type and the contact id in that order.
            String whatsAppSelection = ContactsContract.Data.MIMETYPE + "= ? AND " +
                    ContactsContract.Data.CONTACT_ID + "= ?";
            Cursor whatsAppCursor = cr.query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data._ID},
                    whatsAppSelection,
                    new String[]{mimeType, contactId},
                    null);
            if (whatsAppCursor != null) {
                if (whatsAppCursor.moveToFirst()) {
                    dataId = whatsAppCursor.getString(whatsAppCursor.getColumnIndex(ContactsContract.Data._ID));
                    whatsAppCursor.close();
                } else {
                    whatsAppCursor.close();
                }
            }
        }
        return dataId;
    }

    public LatLng geocodeLocation(Context context, String locationName) {
        Geocoder geocoder = new Geocoder(context);
        List<Address> addressList;
        LatLng foundLatLng = null;
        try {
            // Up to five matches are asked for, but only the first is used. A null list returns
            // null and leaves lat and lng alone.
            addressList = geocoder.getFromLocationName(locationName, 5);
            if (addressList != null) {
                Address address = addressList.get(0);
                // Writing the fields is the result onMapReady relies on. The returned LatLng is
                // not used there.
                lat = address.getLatitude();
                lng = address.getLongitude();
                Log.e("latlong", lat + "-----------" + lng);
                foundLatLng = new LatLng(address.getLatitude(), address.getLongitude());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            foundLatLng = null;
        }
        return foundLatLng;
    }

    public void initMap() {
        // Either location permission is enough. Without both, getMapAsync is never called, so
        // onMapReady never runs. That method enables the my-location layer, which needs one of
        // these permissions.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            try {
                mapFragment.getMapAsync(this);
            } catch (Exception e) {

            }
        }
    }

    public void searchWeb(String name, String phoneNumber) {
        showInterstitialAd();
        // Only the name is put into the search query, encoded so spaces and symbols survive. An
        // empty name searches for nothing.
        String searchQuery = "https://www.google.com/search?q=" + Uri.encode(name) + "";
        Uri uri = Uri.parse(searchQuery);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void createContact(String name, String phoneNumber) {
        // SHOW_OR_CREATE_CONTACT with a tel: URI and EXTRA_FORCE_CREATE opens the contacts app
        // straight on a new contact. The number is taken from the URI and the name is filled in.
        Intent i = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + phoneNumber));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
        i.putExtra(ContactsContract.Intents.Insert.NAME, name);
        startActivity(i);

    }

    public void copyNameToClipboard(String name) {
        showInterstitialAd();
        // Before Honeycomb, the older text ClipboardManager is used. On that path no toast is
        // shown for the name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboardManager = (ClipboardManager) UserDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(name);
        } else {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) UserDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text label", name));
            Toast.makeText(getApplicationContext(), name + " copied to clipboard", Toast.LENGTH_SHORT).show();
        }
    }

    public void copyNumberToClipboard(String number) {
        showInterstitialAd();
        // The clipboard service is cast to the class that matches the running version. The toast
        // after the branch shows on both paths.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboardManager = (ClipboardManager) UserDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(number);
        } else {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) UserDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text label", number));
        }
        Toast.makeText(getApplicationContext(), number + " copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    public void shareContact(String number, String name) {
        showInterstitialAd();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Download " + getResources().getString(R.string.app_name) + " Application");
        // The body uses the phoneNumber field, not the number argument, for example
        // "Alex\n9876543210". The subject names the app from its app_name string.
        String shareBody = name + "\n" + phoneNumber;
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share link!"));
    }

    public void sendSms(String phoneNO) {
        {
            // Uri.fromParts builds an "sms" URI with the number encoded, and ACTION_VIEW opens the
            // default messaging app.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNO, null));
            startActivity(sendIntent);
        }
    }

    /*
    * getting mail from Contact ID
    * */
    public String getEmailByContactId(long contactId) {
        // This returns "" when the contact has no email rows or the query fails, and several
        // emails joined by commas, as a mailto: list. An error part-way through returns what was
        // read so far. contactId is a long, so putting it straight into the selection needs no
        // quoting.
        String email = "";
        try {
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE};

            // The selection puts the long id directly into the SQL text, and each matching email
            // row is read in cursor order.
            Cursor emailIdCursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactId, null, null);
            Log.e("cursour count", "" + emailIdCursor.getCount());
            if (emailIdCursor.moveToFirst()) {
                int columnIndex = emailIdCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                try {
                    while (!emailIdCursor.isAfterLast()) {
                        // A separator is added only once email is not empty, so rows A and B give
                        // "A,B" and one row gives just "A".
                        email = email + (email.equals("") ? "" : ",") + emailIdCursor.getString(columnIndex);
                        emailIdCursor.moveToNext();
                    }
                } catch (Exception ex) {
                    emailIdCursor.close();
                    return email;
                }
            }
            emailIdCursor.close();
            Log.e("email", "" + email);
            return email;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu offers share, copy number, copy name and web search, which
        // onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_userdetail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item calls the matching method with the current name and phoneNumber fields. Every
        // case still falls through to super, whose return value is passed back.
        switch (item.getItemId()) {

            case R.id.menu_share:
                shareContact(phoneNumber, name);
                break;
            case R.id.menu_copy_number:
                copyNumberToClipboard(phoneNumber);
                break;
            case R.id.menu_copy_name:
                copyNameToClipboard(name);
                break;
            case R.id.menu_search_web:
                searchWeb(name, phoneNumber);
                break;

            default:
                break;
        }
        return (super.onOptionsItemSelected(item));
    }

    public void showInterstitialAd() {
        // Each call builds and loads a new interstitial, which is shown as soon as it has loaded.
        // A failed load only reaches AdListenerHelper's handler.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListenerHelper(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // After 1 second, a background task geocodes locationQuery when it is not empty. It then
        // posts the map calls to the UI thread, which the map requires.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                // The geocoding runs in the background step, which then posts every map call
                // back to the UI thread.
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        if (locationQuery != null && !locationQuery.equals("")) {
                            geocodeLocation(UserDetailActivity.this, locationQuery);
                        }
                        UserDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                googleMap.setMyLocationEnabled(true);
                                // The camera goes to zoom level 6 at the current lat and lng.
                                // These are either geocoded or from the Intent, so a failed
                                // geocode with no coordinates centres the map on 0,0.
                                latLng = new LatLng(lat, lng);

                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 6));
                                MarkerOptions marker = new MarkerOptions();
                                if (!time.equals("")) {
                                    marker.position(latLng).title("" + time);
                                } else {
                                    marker.position(latLng).title("" + location);
                                }
                                googleMap.addMarker(marker);
                            }
                        });
                        return null;
                    }
                };
                // On Honeycomb and later, the thread pool lets this task run alongside other
                // AsyncTasks instead of waiting for them in the default serial queue.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }
        }, 1000);
    }
}
