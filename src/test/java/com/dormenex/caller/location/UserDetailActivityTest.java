package com.dormenex.caller.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class UserDetailActivityTest extends ScreenTest {

    @Test
    public void namedNumberShowsNameNumberSimPlaceAndSave() {
        UserDetailActivity a = open(alice());
        assertEquals("Alice Walker", text(a.tvName.getRootView(), R.id.tvName));
        assertEquals("(+44) 7400123456", a.tvMobileNo.getText().toString());
        assertEquals("Three", a.tvSimName.getText().toString());
        assertEquals("London, United Kingdom", a.tvLocation.getText().toString());
        assertTrue(shown(a.getWindow().getDecorView(), R.id.layout_save_contact));
        assertFalse(shown(a.getWindow().getDecorView(), R.id.layout_edit));
        assertFalse(shown(a.getWindow().getDecorView(), R.id.lout_whatssapp_message));
    }
}
