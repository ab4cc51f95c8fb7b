/*
 * Reuses the library's contact screen, replacing its action bar title with the title extra from
 * the intent when one is supplied, after the base setup has run.
 */
package com.fendebex.pulse.activities;

import android.os.Bundle;

import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

public class MyContactZendeskActivity extends ContactZendeskActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("com.fendebex.pulse.title");
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
