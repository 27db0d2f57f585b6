/*
 * Adapter showing organization names in a list. In selectable mode a row gets dark, left-aligned
 * text, plus a check icon when its name equals the organization saved in PreferenceStore.
 * Otherwise the text is white and centered and no row is checked. Rows are reused through a view
 * holder.
 */
package com.ralrelix.beaconmanager.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.model.Organization;
import com.ralrelix.beaconmanager.util.PreferenceStore;

import java.util.List;

public final class OrganizationAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so changes made by the owner show after notifyDataSetChanged.
	 */
	private List<Organization> organizations;
	private Context context;

    /**
     * Read on every getView, so a change takes effect when the rows are next drawn.
     */
    public boolean selectable = false;

	public OrganizationAdapter(final Context context, final List<Organization> organizations) {
		this.context = context;
		this.organizations = organizations;
	}

	@Override
	public int getCount() {
		return organizations.size();
	}

	@Override
	public Object getItem(final int position) {
		return organizations.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		OrganizationViewHolder holder;
		if (convertView == null) {
			final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.organization_item, null);
			holder = new OrganizationViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.organizationName);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.organization_checked);
			convertView.setTag(holder);
		} else {
			// Get holder
			holder = (OrganizationViewHolder) convertView.getTag();
		}

        if(selectable){
            holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            holder.nameText.setGravity(Gravity.LEFT);

            // Read again for each row drawn; getName is called on the result with no null check,
            // so selectable mode needs a saved organization.
            Organization selectedOrg = PreferenceStore.getOrganization(context);

            // Matching is by name, so two organizations sharing a name would both show the check.
            if(selectedOrg.getName().equals(organizations.get(position).getName())){
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                // The check visibility is set on every pass because a recycled row keeps whatever
                // state it had before.
                holder.checkIcon.setVisibility(View.GONE);
            }

        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            holder.nameText.setGravity(Gravity.CENTER);
            // Hidden here too, for rows recycled from an earlier selectable pass.
            holder.checkIcon.setVisibility(View.GONE);
        }

		holder.nameText.setText(organizations.get(position).getName());

		return convertView;
	}

	final class OrganizationViewHolder {
		TextView nameText;
        ImageView checkIcon;
	}
}
