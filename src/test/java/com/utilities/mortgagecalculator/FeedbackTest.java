/*
 * Checks that the feedback screen turns typed text into an email: after the text is typed and send
 * is tapped, the intent it starts must be ACTION_SENDTO with a mailto URI, carry the typed text as
 * its body and have a subject containing the app name.
 */
package com.utilities.mortgagecalculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.utilities.mortgagecalculator.activities.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void sendsWhatWasTyped() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtFeedback)).setText("More frames please");
        activity.findViewById(R.id.btnSend).performClick();
        // Robolectric only records the started intent, so no mail app is needed.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto", sent.getData().getScheme());
        assertEquals("More frames please", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).contains(activity.getString(R.string.app_name)));
    }
}
