/*
 * Lists the hosting LoginActivity's organizations. A tapped row's Organization is handed back
 * through selectOrganization, so the choice is handled by the activity.
 */
package com.ralrelix.beaconmanager.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.model.Organization;
import com.ralrelix.beaconmanager.ui.activities.LoginActivity;
import com.ralrelix.beaconmanager.ui.adapter.OrganizationAdapter;

public final class OrganizationsFragment extends Fragment {

  private LoginActivity activity;
  private OrganizationAdapter adapter;

  @Override
  public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
    View rootView = layoutInflater.inflate(R.layout.fragment_organizations, viewGroup, false);
    ListView listView = (ListView) rootView.findViewById(R.id.organizationsList);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // The listener is attached before activity and adapter are assigned below, but it only
        // runs on a tap, by which time both are set.
        final Organization item = (Organization) adapter.getItem(position);
        activity.selectOrganization(item);
      }
    });

    // The cast requires the host to be a LoginActivity.
    activity = (LoginActivity) getActivity();
    adapter = new OrganizationAdapter(activity, activity.organizations);
    listView.setAdapter(adapter);

    return rootView;
  }
}
