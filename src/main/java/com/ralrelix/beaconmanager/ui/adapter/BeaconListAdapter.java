/*
 * Feeds a ListView with beacon records, one row each. setBeacons swaps in a new copy of the list
 * and asks the view to redraw. getView inflates a row or reuses a recycled one through its
 * ViewHolder, then sets the signal icon from the RSSI band, the RSSI and temperature text, and the
 * battery icon.
 */
package com.ralrelix.beaconmanager.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.model.BeaconRecord;

import java.util.ArrayList;
import java.util.List;

public final class BeaconListAdapter extends BaseAdapter {

	/**
	 * Owned copy: later changes to the caller's list show only after the next setBeacons.
	 */
	private final List<BeaconRecord> beacons = new ArrayList<BeaconRecord>();
	private final Activity activity;

	public BeaconListAdapter(final Activity activity) {
		this.activity = activity;
	}

	public void setBeacons(final List<BeaconRecord> beacons) {
		this.beacons.clear();
		this.beacons.addAll(beacons);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return beacons.size();
	}

	@Override
	public Object getItem(final int position) {
		return beacons.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id is just the position, so it does not follow a record across setBeacons calls.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder listHolder;
		final BeaconRecord beaconRecord = beacons.get(position);

		View view = convertView;
		if (view == null) {
			final LayoutInflater layoutInflater = activity.getLayoutInflater();
			// Inflating with a null parent means the row root's layout params from the XML are not
			// applied.
			view = layoutInflater.inflate(R.layout.beacon_list_item, null);
            listHolder = new ViewHolder();
			listHolder.rssiText = (TextView) view.findViewById(R.id.beacon_rssi);
			listHolder.nameText = (TextView) view.findViewById(R.id.beacon_name);
            listHolder.factoryIdText = (TextView) view.findViewById(R.id.beacon_factory_id);
            listHolder.temperatureText = (TextView) view.findViewById(R.id.beacon_temperature);
            listHolder.signalIcon = (ImageView) view.findViewById(R.id.beacon_rssi_icon);
            listHolder.batteryIcon = (ImageView) view.findViewById(R.id.beacon_battery_icon);
			view.setTag(listHolder);
        }
        else {
            // A recycled row already carries its holder, so the view lookups are not repeated.
            listHolder = (ViewHolder) view.getTag();
        }

        // set the rssi indicator

        int signalIconRes = R.drawable.signal_color_unavailable_small;

        // Bands: -50 and -30 are immediate, -60 and -70 near, -71 and -85 far, -86 and -120
        // unknown; -10 or higher and below -120 fall through to unavailable.
        if(beaconRecord.rssi >= -50 && beaconRecord.rssi < -10){
            // immediate
            signalIconRes = R.drawable.signal_color_immediate_small_merged;
        } else if (beaconRecord.rssi < -50  && beaconRecord.rssi >= -70) {
            // near
            signalIconRes = R.drawable.signal_color_near_small_merged;

        } else if (beaconRecord.rssi < -70  && beaconRecord.rssi >= -85){
            // far
            signalIconRes = R.drawable.signal_color_far_small_merged;
        } else if (beaconRecord.rssi < -85  && beaconRecord.rssi >= -120){
            // Unknown
            signalIconRes = R.drawable.signal_color_unknown_small_merged;
        } else {
            // N/A
            signalIconRes = R.drawable.signal_color_unavailable_small;
        }

        listHolder.signalIcon.setImageResource(signalIconRes);

		// The int is turned into a String first, since setText(int) would treat the number as a
		// resource id.
		listHolder.rssiText.setText(beaconRecord.rssi + "");
        listHolder.nameText.setText(beaconRecord.name);
        listHolder.factoryIdText.setText(beaconRecord.factoryId);

        String temperatureText = "";
        // Integer.MAX_VALUE marks a missing reading.
        if(beaconRecord.temperature == Integer.MAX_VALUE){
            temperatureText = "N/A";
        } else {
            // The reading is shown as is with a Fahrenheit suffix; no unit conversion happens.
            temperatureText = beaconRecord.temperature + "\u00B0 F";
        }

        listHolder.temperatureText.setText(temperatureText);

        int batteryIconRes = 0;

        // Any constant other than these four gets the unknown icon; a null batteryLevel makes the
        // switch throw NullPointerException.
        switch(beaconRecord.batteryLevel){
            case LOW:
                batteryIconRes = R.drawable.icon_battery_low_h;
                break;
            case MEDIUM:
                batteryIconRes = R.drawable.icon_battery_med_h;
                break;
            case MEDIUM_FULL:
                batteryIconRes = R.drawable.icon_battery_med_full_h;
                break;
            case FULL:
                batteryIconRes = R.drawable.icon_battery_full_h;
                break;
            default:
                batteryIconRes = R.drawable.icon_battery_unknown_h;
                break;
        }

        listHolder.batteryIcon.setImageResource(batteryIconRes);

		return view;
	}

    /**
     * Caches the row's child views so a recycled row skips findViewById.
     */
    final class ViewHolder {
        TextView nameText;
        TextView rssiText;
        TextView factoryIdText;
        TextView temperatureText;
        ImageView signalIcon;
        ImageView batteryIcon;

    }
}
