/*
 * Checks the launch path: MainActivity, once set up, starts RegistrationActivity, and that screen,
 * built from the very intent MainActivity sent, shows the number field.
 */
package com.poc.vistaraweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.poc.vistaraweb.registration.RegistrationActivity;
import com.vuscreen.common.rider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensRegistrationWithItsNumberField() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent MainActivity started during setup; if none was started this is null and the
        // next line throws.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());

        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        assertNotNull(registration.findViewById(R.id.et_msisdn));
    }
}
