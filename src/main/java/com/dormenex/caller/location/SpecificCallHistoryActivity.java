/*
 * Queries the call log for one number's calls and shows each call as a text row of type, date-time
 * and duration in a plain list. onCreate builds every row at once and then hands the rows to an
 * ArrayAdapter. callType maps the log's numeric type to a word. If the app lacks permission to
 * read the call log, the screen opens with an empty list.
 */
package com.dormenex.caller.location;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

// Lists the calls of one number (extra "num") from the device call log, newest first.
public class SpecificCallHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_call_history);
        ArrayList<String> calls = new ArrayList<>();
        try {
            // The number is bound as a selection argument and matched exactly as stored, so a
            // differently formatted number finds nothing. The projection order fixes the indices
            // 0, 1 and 2 read below.
            Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION},
                    CallLog.Calls.NUMBER + " = ?", new String[]{getIntent().getStringExtra("num")},
                    CallLog.Calls.DATE + " DESC");
            if (c != null) {
                while (c.moveToNext()) {
                    // Duration is in seconds, and formatElapsedTime shows 65 as "01:05". The date
                    // uses the device locale's medium date and short time.
                    calls.add(callType(c.getInt(0)) + "  "
                            + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(c.getLong(1)))
                            + "  " + DateUtils.formatElapsedTime(c.getLong(2)));
                }
                c.close();
            }
        } catch (SecurityException e) {
            // no permission to read the call log: the list stays empty
        }
        ((ListView) findViewById(R.id.lv_call_history)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, calls));
    }

    /**
     * Any type besides incoming, outgoing and missed reads as "Other".
     */
    private static String callType(int type) {
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                return "Incoming";
            case CallLog.Calls.OUTGOING_TYPE:
                return "Outgoing";
            case CallLog.Calls.MISSED_TYPE:
                return "Missed";
            default:
                return "Other";
        }
    }
}
