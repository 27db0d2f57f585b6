/*
 * Lists three legal documents by title. A tap opens the matching address in WebViewActivity,
 * passed under the "URL" extra. Two web pages are listed, plus a notices page bundled in the app's
 * assets. A small adapter gives each title a stable id equal to its starting position.
 */
package com.ralrelix.beaconmanager.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.ui.activities.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class LegalFragment extends Fragment {

  @Override
  public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

    final View rootView = layoutInflater.inflate(R.layout.fragment_legal, viewGroup, false);
    final ListView listView = (ListView) rootView.findViewById(R.id.legalItems);
    // The titles and urls are parallel arrays. The tapped row's index selects the URL, so both
    // must keep the same length and order. For example, index 2 is "Notices" and opens the bundled
    // asset page.
    final String[] titles = {"Terms Of Service", "Privacy Policy", "Notices"};
    final String[] urls = {"https://manager.vendor.example/beacon-manager-terms", "https://manager.vendor.example/privacy",
        "file:///android_asset/notices.html"};

    final ArrayList<String> list = new ArrayList<>();
    Collections.addAll(list, titles);
    listView.setAdapter(new LegalItemAdapter(getActivity(), list));
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public final void onItemClick(final AdapterView<?> adapterView, final View view, final int index, final long id) {
        final Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("URL", urls[index]);
        startActivity(intent);
      }
    });

    return rootView;

  }

  /**
   * Reports stable ids, taken from a map of title to its position at construction.
   */
  private final class LegalItemAdapter extends ArrayAdapter<String> {

    /**
     * Keyed by title, so a duplicate title would keep only its last index and two rows would share
     * one id.
     */
    HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

    public LegalItemAdapter(Context context, List<String> objects) {
      super(context, android.R.layout.simple_list_item_1, objects);
      for (int i = 0; i < objects.size(); i++) {
        mIdMap.put(objects.get(i), i);
      }
    }

    @Override
    public final long getItemId(int position) {
      final String item = getItem(position);
      // The Integer is unboxed here, so getItem must return a title that was present when the
      // adapter was built.
      return mIdMap.get(item);
    }

    @Override
    public final boolean hasStableIds() {
      return true;
    }

  }

}
