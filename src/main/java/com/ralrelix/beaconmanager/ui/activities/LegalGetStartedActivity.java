/*
 * Entry screen that puts the legal fragment into legalFrame and moves on to sign-in when the
 * continue button is pressed.
 */
package com.ralrelix.beaconmanager.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.ui.fragment.LegalFragment;

/**
 * Shows the legal list before sign-in. The button opens LoginActivity and finishes this one, so
 * back does not return here.
 */
public class LegalGetStartedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_get_started);

        // Only on a fresh start: after a configuration change the fragment manager restores the
        // LegalFragment itself, so adding it again would stack a second copy in the frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.legalFrame, new LegalFragment()).commit();
        }

        Button continueButton = (Button) findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        });
    }
}
