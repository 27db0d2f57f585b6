/*
 * Shows the start screen and, when its button is tapped, opens LegalGetStartedActivity and closes
 * itself.
 */
package com.ralrelix.beaconmanager.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.ui.fragment.LegalFragment;

public class GetStartedActivity extends AppCompatActivity {

    private LegalFragment legalFragment = new LegalFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);

        Button getStartedButton = (Button) findViewById(R.id.getStartedButton);
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LegalGetStartedActivity.class));
                // finish removes this screen, so Back from the legal screen does not return to it
                // and the start screen is shown only once per launch.
                finish();
            }
        });
    }
}
