/*
 * A started service holding an in-memory list of the device's contacts, each with only name and
 * number set. A start command whose refreshData extra equals refreshContactList clears the list
 * and reloads it from the contacts provider. Any other start, or a null intent, leaves the list as
 * it is. The service refuses binding, so callers holding the service object read the list through
 * getContacts.
 */
package com.example.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.example.object.ContactData;

import java.util.ArrayList;

// Keeps the list of the device's contacts (name and number); "refreshData" = "refreshContactList"
// reloads it, as the detail screen asks after a contact was edited.
public class LocationFinder extends Service {
    /**
     * The list lives as long as the service and stays empty until the first refresh command.
     */
    private final ArrayList<ContactData> contacts = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "refreshContactList".equals(intent.getStringExtra("refreshData"))) {
            loadContacts();
        }
        // The service is not restarted after its process is killed, so the list is only ever
        // filled on request.
        return START_NOT_STICKY;
    }

    private void loadContacts() {
        // The list is cleared first, so a reload replaces the contacts rather than appending
        // duplicates.
        contacts.clear();
        Cursor c = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                ContactData contact = new ContactData();
                contact.setName(c.getString(0));
                contact.setPhonenumber(c.getString(1));
                contacts.add(contact);
            }
            c.close();
        }
    }

    public ArrayList<ContactData> getContacts() {
        // Returns the field itself, so callers see later reloads and any change they make alters
        // the service's list.
        return contacts;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
