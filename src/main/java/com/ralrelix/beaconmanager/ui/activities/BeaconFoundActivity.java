/*
 * Shows one beacon received in the launch intent, compares its current values with the desired
 * configuration in a three-column table, and lets the user write the desired configuration through
 * the BeaconConfigUpdater singleton. The update button starts either a firmware request or a
 * configuration send. The singleton reports back through BeaconUpdateListener, and onResult
 * reposts each status to the main thread 500 ms later before changing the screen. The updating
 * flag, the updateCancelled flag and the single dialog field are shared by the button, the back
 * handler and those callbacks, and decide whether leaving asks for confirmation and whether a
 * disconnect alert still appears. Each back path and each OK button clears the singleton's
 * listener.
 */
package com.ralrelix.beaconmanager.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.connection.BeaconConfigUpdater;
import com.ralrelix.beaconmanager.model.BeaconParameterOption;
import com.ralrelix.beaconmanager.model.BeaconUpdateListener;
import com.ralrelix.beaconmanager.model.GMBLBeacon;
import com.ralrelix.beaconmanager.model.SecureTransmitterConfigurationOption;
import com.ralrelix.beaconmanager.model.TransmitterConfigurationOption;
import com.ralrelix.proximity.util.HexUtils;

import java.util.List;

public class BeaconFoundActivity extends AppCompatActivity implements BeaconUpdateListener {

    private final String tag = getClass().getSimpleName();

    /**
     * Replaced by onBeaconUpdated, so showUpdateCompleted rebuilds the table from the updated
     * object.
     */
    private GMBLBeacon beacon;
    private Button updateButton;
    private TextView updateInfoView;

    /**
     * Set as soon as the update button is offered and cleared on SUCCESS or FAILED; while set,
     * back asks for confirmation and CONNECTION_FAILED may show an alert.
     */
    private boolean updating;

    /**
     * The current firmware cell and its row are kept so showUpdateCompleted can mark a secure
     * beacon's firmware as done without rebuilding the table.
     */
    private TextView currentFirmwareView;
    private TableRow firmwareRow;

    /**
     * Parsed with Color.parseColor for the success message.
     */
    private final String greenColor = "#009700";
    /**
     * Compared with the upper-case hex text of a 0xD5 parameter; a match is shown as "-" instead
     * of a split identifier.
     */
    private static final String noFirmwareValue = "D77657C452A7426FB9D0D71E10798C8A";

    public static Intent createIntent(Context context) {
        return new Intent(context, BeaconFoundActivity.class);
    }

    /**
     * At most one result dialog is kept here; a new one cancels the old one first, and the OK
     * buttons reset the field to null.
     */
    AlertDialog dialog = null;
    /**
     * Set only by the confirmed cancel; it stops a later CONNECTION_FAILED from showing its alert.
     */
    private boolean updateCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beacon_found);

        // Get the beacon passed in the intent.
        beacon = getIntent().getParcelableExtra("GimbalBeacon");

        TextView beaconName = (TextView) findViewById(R.id.beaconName);
        beaconName.setText(beacon.getIdentifier());

        TextView beaconFactoryId = (TextView) findViewById(R.id.beaconFactoryId);
        beaconFactoryId.setText(beacon.getIdentifier());

        boolean needsUpdate;
        // Secure beacons are always offered an update; for the others needsUpdate decides, and the
        // message and its color follow that choice.
        if (beacon.isSecure()) {
            updateInfoView = (TextView) findViewById(R.id.beaconUpdateInfo);
            updateInfoView.setText("We recommend you update this beacon to receive the " +
                    "latest improvements for configuration: " + beacon.getConfigurationLabel());
            updateInfoView.setTextColor(Color.RED);
            needsUpdate = true;
        } else {
            needsUpdate = beacon.needsUpdate();
            updateInfoView = (TextView) findViewById(R.id.beaconUpdateInfo);
            if (needsUpdate) {
                updateInfoView.setText("Overwrite " + beacon.getName() + " configuration with configuration: "
                        + beacon.getConfigurationLabel());
                updateInfoView.setTextColor(Color.RED);
            } else {
                updateInfoView.setText("Beacon " + beacon.getName() + " is up to date with configuration: "
                        + beacon.getConfigurationLabel());
                updateInfoView.setTextColor(Color.BLACK);
            }
        }

        if (needsUpdate) {
            // updating becomes true when the button is shown, before any click, so back already
            // asks for confirmation from this point.
            updating = true;
            updateButton = (Button) findViewById(R.id.updateButton);
            updateButton.setVisibility(View.VISIBLE);

            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateButton.setText("Updating...May take few minutes");
                    // Disabling the button stops a second tap from starting another update while
                    // one runs.
                    updateButton.setEnabled(false);

                    BeaconConfigUpdater beaconConfigUpdater = BeaconConfigUpdater.getInstance();
                    // The listener is set on the field here and again through setListener at the
                    // end of onCreate.
                    beaconConfigUpdater.listener = BeaconFoundActivity.this;

                    // The choice uses the updater's currentBeacon, not this activity's beacon
                    // field: a needed software upgrade requests firmware, otherwise the
                    // configuration options are sent directly.
                    if(beaconConfigUpdater.currentBeacon.isSoftwareUpgradeNeeded()) {
                        beaconConfigUpdater.requestBeaconFirmware();
                    } else {
                        beaconConfigUpdater.sendConfigurationOptions();
                    }
                }
            });
        } else {
            // Up-to-date beacons show the done label instead of the button, and updating stays
            // false.
            TextView done = (TextView) findViewById(R.id.beaconUpdateDone);
            done.setVisibility(View.VISIBLE);
        }

        // Built once here and rebuilt by showUpdateCompleted for non-secure beacons.
        populateFirmwareTable();

        // Set this class as the BeaconUpdateListener.
        // Cleared again when the user leaves, so the singleton stops calling back into this
        // activity.
        BeaconConfigUpdater.getInstance().setListener(this);
    }

    /**
     * Adds the firmware row, then one row per configuration option, each with name, current and
     * desired columns. Secure beacons list all their secure options with "-" as the current value,
     * so each such row is highlighted unless its desired value is also "-". Non-secure beacons
     * list only options whose getShouldDisplay is true, and read the current value from the beacon
     * tag device's parameterOptions by option id.
     */
    private void populateFirmwareTable() {
        TableLayout table = (TableLayout) findViewById(R.id.table);

        // Firmware row
        firmwareRow = new TableRow(this);
        TextView nameView = new TextView(this);
        nameView.setText("Firmware");

        String currentFirmware = beacon.getCurrentFirmwareLabel();
        String desiredFirmware = beacon.getDesiredFirmwareLabel();

        currentFirmwareView = new TextView(this);
        currentFirmwareView.setText(currentFirmware);
        currentFirmwareView.setGravity(Gravity.CENTER);

        TextView desiredFirmwareView = new TextView(this);
        desiredFirmwareView.setText(desiredFirmware);
        desiredFirmwareView.setGravity(Gravity.CENTER);

        // Labels are compared as text; any difference turns the current label red and gives the
        // row the update_value background.
        if (desiredFirmware.equals(currentFirmware)) {
            currentFirmwareView.setTextColor(Color.BLACK);
            firmwareRow.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        } else {
            currentFirmwareView.setTextColor(Color.RED);
            firmwareRow.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.update_value));
        }

        // Width 0 with weight 1 gives each of the three columns an equal share of the row width.
        firmwareRow.addView(nameView, new TableRow.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1f));
        firmwareRow.addView(currentFirmwareView, new TableRow.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1f));
        firmwareRow.addView(desiredFirmwareView, new TableRow.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1f));
        table.addView(firmwareRow);

        if (beacon.isSecure()) {
            List<SecureTransmitterConfigurationOption> secureConfigurationOptions =
                    beacon.getSecureConfigurationOptions();
            for (SecureTransmitterConfigurationOption secureOption : secureConfigurationOptions) {
                // The desired text is the first element of the option's value-label array, cast to
                // String.
                String value = (String) secureOption.getValue_label()[0];
                addRow(table, secureOption.getLabel(), "-", value);
            }
        } else {
            List<TransmitterConfigurationOption> configOptions = beacon.getConfigurationOptions();
            for (TransmitterConfigurationOption configOption : configOptions) {
                if (configOption.getShouldDisplay()) {
                    String name = configOption.getLabel();
                    // The value label is either a String or an array whose first element is used.
                    String value = (configOption.getValueLabel() instanceof String) ?
                            (String) configOption.getValueLabel() : (String) ((Object[]) configOption.getValueLabel())[0];
                    // A UUID's hyphens get line breaks in the same way formatParameterValue breaks
                    // them. This lets identical values compare equal as text in addRow.
                    if (value.matches("(?i)[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}")) value = value.toUpperCase().replace("-", "-\n");
                    // The option's id keys the beacon tag device's parameterOptions map; the entry
                    // found there is formatted for the current column.
                    String currentValue = formatParameterValue(configOption, beacon.getBeaconTagDevice().parameterOptions.get(configOption.getId()));
                    addRow(table, name, currentValue, value);
                }
            }
        }
    }

    /**
     * Builds one three-column row. Both value cells are held to a height of one line, so the line
     * breaks in split UUIDs do not make the row taller.
     */
    private void addRow(TableLayout table, String name, String currentValue, String desiredValue) {
        TableRow row = new TableRow(this);
        TextView nameView = new TextView(this);
        nameView.setText(name);

        TextView currentView = new TextView(this);
        currentView.setGravity(Gravity.CENTER);
        currentView.setText(currentValue);
        currentView.setLines(1);

        TextView desiredView = new TextView(this);
        desiredView.setText(desiredValue);
        desiredView.setGravity(Gravity.CENTER);
        desiredView.setLines(1);

        row.addView(nameView, new TableRow.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1f));
        row.addView(currentView, new TableRow.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1f));
        row.addView(desiredView, new TableRow.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1f));

        // Change color of parameters that do not match beacon's desired parameters.
        if (!(currentView.getText().equals(desiredView.getText()))) {
            row.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.update_value));
        }
        table.addView(row);
    }

    // Formats the beacon's current raw parameter value for display.
    private static String formatParameterValue(TransmitterConfigurationOption option, BeaconParameterOption currentValue) {
        // Resolution order: a flags value of -1 shows "-"; otherwise kinds 0xC2, 0xC5 and 0xD5
        // each set a value in the switch, and any other kind falls through to the option's data
        // type, read as UINT, INT or raw hex.
        String value = null;

        if (currentValue.flags == -1) {
            value = "-";
        }

        if (value == null) {
            // Masking keeps only the low eight bits of kind; for example a stored byte of -62
            // compares as 0xC2.
            switch (currentValue.kind & 0xFF) {
                case 0xC2: {
                    // The first payload byte is looked up in a fixed table; for example 0x61 gives
                    // "-16", and any byte not listed gives "Unknown".
                    switch (currentValue.payload[0] & 0xFF) {
                        case 0x31:
                            value = "-23";
                            break;
                        case 0x41:
                            value = "-20";
                            break;
                        case 0x51:
                            value = "-18";
                            break;
                        case 0x61:
                            value = "-16";
                            break;
                        case 0x71:
                            value = "-14";
                            break;
                        case 0x81:
                            value = "-12";
                            break;
                        case 0x91:
                            value = "-10";
                            break;
                        case 0xA1:
                            value = "-8";
                            break;
                        case 0xB1:
                            value = "-6";
                            break;
                        case 0xC1:
                            value = "-4";
                            break;
                        case 0xD1:
                            value = "-2";
                            break;
                        case 0xE1:
                            value = "0";
                            break;
                        default:
                            value = "Unknown";
                            break;
                    }
                    break;
                }

                case 0xC5:
                    // value is null on entry, so the first matching line wins: first byte 0 gives
                    // "Omni", 1 gives "Patch", anything else gives "Unknown".
                    value = value == null && currentValue.payload[0] == 0 ? "Omni" : value;
                    value = value == null && currentValue.payload[0] == 1 ? "Patch" : value;
                    value = value == null ? "Unknown" : value;
                    break;

                case 0xD5:
                    String uuidString = HexUtils.toHexString(currentValue.payload).toUpperCase();
                    // The no-firmware value displays as "-".
                    if (uuidString.equals(noFirmwareValue)) {
                        value = "-";
                    } else {
                        // The 32 hex characters are split 8-4-4-4-12, with a hyphen and line break
                        // after each group except the last, the same text populateFirmwareTable
                        // makes from a UUID label. substring(20, 32) needs a payload of at least
                        // 16 bytes, or it throws.
                        value = String.format("%s-\n%s-\n%s-\n%s-\n%s",
                                uuidString.substring(0, 8),
                                uuidString.substring(8, 12),
                                uuidString.substring(12, 16),
                                uuidString.substring(16, 20),
                                uuidString.substring(20, 32));
                    }
                    break;
            }
        }

        if (value == null) {
            // Bytes are read from last to first.
            if (option.getDataType().equals("UINT")) {
                // The loop is bounded by payload.length but indexes with currentValue.length, so the
                // two must be equal. For example, payload {0x34, 0x12} gives 0x1234 = 4660. The
                // value is read into a long, so four bytes show unsigned.
                long number = 0;
                for (int i = 0; i < currentValue.payload.length; i++) {
                    number = (number << 8) | (currentValue.payload[currentValue.length - i - 1] & 0xFF);
                }

                value = Long.toString(number);
            } else if(option.getDataType().equals("INT")){
                // int keeps four bytes. For payload {0x10, 0xFF} with length 2: the first step
                // takes 0xFF signed, giving -1, and the second gives (-1 << 8) | 0x10 = -240.
                int number = 0;
                for (int i = 0; i < currentValue.payload.length; i++) {
                    // Only the most significant byte is sign-extended. A single byte 0xF6 gives -10.
                    number = (number << 8) | (i == 0 ? currentValue.payload[currentValue.length - 1] : (currentValue.payload[currentValue.length - i - 1] & 0xFF));
                }
                value = Integer.toString(number);

            } else {
                // Any other data type shows the raw payload as hex.
                value = HexUtils.toHexString(currentValue.payload);
            }
        }

        return value;
    }

    /**
     * Called on SUCCESS. Non-secure beacons get the whole table rebuilt from the beacon field,
     * which onBeaconUpdated may have replaced. Secure beacons only get the firmware cell set to
     * the desired label and the row reset to white. It then ends the updating state and
     * disconnects the updater.
     */
    private void showUpdateCompleted() {
        updateButton.setVisibility(View.GONE);
        updateInfoView.setText("The current beacon settings match the configuration assigned on the server named: "
                + beacon.getConfigurationLabel());
        updateInfoView.setTextColor(Color.parseColor(greenColor));
        if (!beacon.isSecure()) {
            // Rebuild the table with the updated values.
            TableLayout table = (TableLayout) findViewById(R.id.table);
            int childCount = table.getChildCount();
            // removeViews is skipped for an empty table.
            if (childCount > 0) {
                table.removeViews(0, childCount);
            }
            populateFirmwareTable();
        } else if (currentFirmwareView != null) {
            currentFirmwareView.setText(beacon.getDesiredFirmwareLabel());
            currentFirmwareView.setTextColor(Color.BLACK);
            firmwareRow.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        }
        TextView done = (TextView) findViewById(R.id.beaconUpdateDone);
        done.setVisibility(View.VISIBLE);
        updating = false;
        BeaconConfigUpdater.getInstance().disconnect();
    }

    @Override
    public void onBackPressed() {
        // When nothing is being updated, back leaves at once and drops the listener; during an
        // update it asks first, and "No" keeps the screen and the update running.
        if (updating == false) {
            super.onBackPressed();
            // Disconnect listener.
            BeaconConfigUpdater.getInstance().setListener(null);
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage("This action will cancel the beacon update, do you want to continue?");
            alertBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // The flag is set before the delayed CONNECTION_FAILED callback can run:
                            // that callback is posted to the main thread 500 ms later, and this
                            // handler also runs on the main thread.
                            BeaconFoundActivity.super.onBackPressed();
                            BeaconConfigUpdater beaconConfigUpdater = BeaconConfigUpdater.getInstance();
                            beaconConfigUpdater.disconnect();
                            // Dropped as on the other ways out, so the singleton stops calling
                            // into this activity.
                            beaconConfigUpdater.setListener(null);
                            updateCancelled = true;
                        }
                    });

            alertBuilder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertBuilder.create().show();
        }
    }


    @Override
    public final void onResult(final int status) {
        // Posting to the main looper runs the view and dialog work on the UI thread, whatever
        // thread reported the status, 500 ms after the report; the Runnable reads the final status
        // parameter.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case UpdateResult.CONNECTION_FAILED:
                        // If user cancelled update, or it already ended, do not show the alert dialog.
                        if (!updateCancelled && updating) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(BeaconFoundActivity.this);
                            alertBuilder.setMessage("Beacon disconnected before the update process was completed. Please power cycle the beacon and try again.");
                            // The dialog can only be closed with OK, which leaves the screen,
                            // clears the dialog field and drops the listener.
                            alertBuilder.setCancelable(false);
                            alertBuilder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            BeaconFoundActivity.super.onBackPressed();
                                            BeaconFoundActivity.this.dialog = null;
                                            // Disconnect listener.
                                            BeaconConfigUpdater.getInstance().setListener(null);
                                        }
                                    });
                            // An earlier result dialog is cancelled so that only one is shown.
                            if (dialog != null) {
                                dialog.cancel();
                            }
                            dialog = alertBuilder.create();
                            dialog.show();
                        }
                        break;

                    case UpdateResult.SUCCESS:
                        showUpdateCompleted();
                        break;

                    case UpdateResult.FAILED:
                        // FAILED ends the updating state before the alert, so a later
                        // CONNECTION_FAILED shows nothing and back no longer asks for
                        // confirmation.
                        updating = false;
                        BeaconConfigUpdater.getInstance().disconnect();
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(BeaconFoundActivity.this);
                        alertBuilder.setMessage("Unable to connect to Gimbal server.");
                        alertBuilder.setCancelable(false);
                        alertBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        BeaconFoundActivity.super.onBackPressed();
                                        BeaconFoundActivity.this.dialog = null;
                                        // Disconnect listener.
                                        BeaconConfigUpdater.getInstance().setListener(null);
                                    }
                                });
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        dialog = alertBuilder.create();
                        dialog.show();
                        break;

                    // Any other status changes nothing.
                    default:
                }
            }
        }, 500L);
    }

    @Override
    public final void onBeaconUpdated(GMBLBeacon beacon) {
        // The new object takes the desired firmware label as its current one, so a rebuilt
        // firmware row compares equal and shows white.
        this.beacon = beacon;
        this.beacon.setCurrentFirmwareLabel(this.beacon.getDesiredFirmwareLabel());
    }
}
