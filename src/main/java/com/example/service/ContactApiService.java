/*
 * Two independent lookups for a phone number. The two-argument lookup sends an HTTP GET on a new
 * background thread and gathers the status, headers and body. It then posts one outcome (onSuccess
 * or onFailure, followed by onFinish) to the main looper. The three-argument lookup runs
 * synchronously on the caller's thread and parses the number with offline data. It reports each
 * fact through ContactLookupListener in a fixed order, ending with onComplete. The constructor's
 * context and ContactApiListener serve only the network lookup.
 */
package com.example.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dormenex.caller.location.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

// Asks the caller-ID lookup service (address: R.string.lookup_url) who a number belongs to, and
// tells the number's own facts (carrier, place, country) from libphonenumber's offline data.
public class ContactApiService {

    /**
     * Receives the network lookup's outcome on the main thread. onFinish always follows exactly
     * one of the other two calls.
     */
    public interface ContactApiListener {
        void onSuccess(int statusCode, Header[] headers, byte[] response);

        void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e);

        void onFinish();
    }

    /**
     * Receives the offline facts in the order SIM name, state, location, country, then onComplete,
     * all before lookup returns.
     */
    public interface ContactLookupListener {
        void onSimName(String simName);

        void onState(String state);

        void onLocation(String location);

        void onCountry(String country);

        void onComplete();
    }

    private final Context context;
    private final ContactApiListener listener;
    /**
     * Bound to the main looper, so listener calls land on the UI thread whichever thread ran the
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ContactApiService(Context context, ContactApiListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // Asks the service off the main thread; the listener hears the answer on the main thread.
    public void lookup(final String phoneNumber, final String countryCode) {
        // The address is read on the calling thread before the worker starts.
        final String address = context.getString(R.string.lookup_url);
        new Thread(new Runnable() {
            public void run() {
                // These defaults are reported when no response arrives: status 0, no headers and
                // an empty body.
                int status = 0;
                Header[] headers = new Header[0];
                byte[] body = new byte[0];
                Throwable error = null;
                try {
                    // Both query values are URL-encoded in UTF-8. For example, code 44 and number
                    // 7400123456 give "?code=44&number=7400123456" after the configured address.
                    HttpURLConnection connection = (HttpURLConnection) new URL(address + "?code="
                            + URLEncoder.encode(countryCode, "UTF-8") + "&number="
                            + URLEncoder.encode(phoneNumber, "UTF-8")).openConnection();
                    try {
                        // getResponseCode sends the request. An unreachable server throws
                        // IOException here, which leaves the defaults in place.
                        status = connection.getResponseCode();
                        List<Header> list = new ArrayList<>();
                        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                            // HttpURLConnection lists the status line under a null key. Skipping
                            // that key keeps only real header fields.
                            if (field.getKey() != null) {
                                for (String value : field.getValue()) {
                                    list.add(new BasicHeader(field.getKey(), value));
                                }
                            }
                        }
                        // toArray, given the zero-length array, returns a new array sized to the
                        // list.
                        headers = list.toArray(headers);
                        // Any 2xx status is a success. For 404, 404 / 100 is 4, so the body is
                        // read from the error stream and IOException("HTTP 404") becomes the
                        // failure.
                        boolean ok = status / 100 == 2;
                        InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
                        // The error stream is null when there is no body; the empty array is kept
                        // then.
                        body = in == null ? body : readAll(in);
                        if (!ok) {
                            error = new IOException("HTTP " + status);
                        }
                    } finally {
                        // This runs even when reading throws, so the connection is released on
                        // every path.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    error = e;
                }
                // These are copied into final locals because the posted Runnable can capture only
                // effectively final values, and the originals are reassigned above.
                final int statusCode = status;
                final Header[] responseHeaders = headers;
                final byte[] response = body;
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (failure == null) {
                            listener.onSuccess(statusCode, responseHeaders, response);
                        } else {
                            listener.onFailure(statusCode, responseHeaders, response, failure);
                        }
                        listener.onFinish();
                    }
                });
            }
        }).start();
    }

    // The number's carrier, place and country; "" for each that is unknown.
    public void lookup(String phoneNumber, String countryCode, ContactLookupListener lookupListener) {
        String simName = "", place = "", country = "";
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // Builds an international form from the code and the number's digits. Region "ZZ"
            // gives no default country, so the leading plus and code decide it; "44" with "7400
            // 123456" parses as +447400123456. A failed parse leaves all three facts as "".
            PhoneNumber number = util.parse("+" + countryCode + phoneNumber.replaceAll("[^0-9]", ""), "ZZ");
            // Both offline mappers give "" when their data has nothing for the number.
            simName = PhoneNumberToCarrierMapper.getInstance().getNameForNumber(number, Locale.ENGLISH);
            place = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(number, Locale.ENGLISH);
            String region = util.getRegionCodeForNumber(number);
            // "ZZ" is the unknown region. Only a real region code becomes an English country name,
            // for example GB becomes United Kingdom.
            if (region != null && !region.equals("ZZ")) {
                country = new Locale("", region).getDisplayCountry(Locale.ENGLISH);
            }
        } catch (NumberParseException e) {
        }
        lookupListener.onSimName(simName);
        // The same place text is reported both as the state and as the location.
        lookupListener.onState(place);
        lookupListener.onLocation(place);
        lookupListener.onCountry(country);
        lookupListener.onComplete();
    }

    /**
     * Reads the stream to its end in 4 KB chunks, copying only the n bytes each read returns, then
     * closes the stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
