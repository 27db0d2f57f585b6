/*
 * Shows the server's sign-up page in a WebView with JavaScript on and its cache, form data and
 * history cleared, keeping every link inside the view. When navigation reaches the confirmation
 * address exactly, a check-email dialog appears. Its OK button removes the LoginActivity's
 * registerFragment from the screen.
 */
package com.ralrelix.beaconmanager.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;

import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.ui.activities.LoginActivity;

public final class RegisterFragment extends Fragment {

  /**
   * The page the WebView opens first.
   */
  private final String signUpUrl = "https://manager.vendor.example/login/users/sign_up";
  /**
   * When a navigation target matches this string exactly, the check-email dialog is shown.
   */
  private final String confirmUrl = "https://manager.vendor.example/login/registrations/confirm";

  @Override
  public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

    final View rootView = layoutInflater.inflate(R.layout.fragment_register, viewGroup, false);
    WebView webView = (WebView) rootView.findViewById(R.id.managerWebview);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    webView.clearCache(true);
    webView.clearFormData();
    webView.clearHistory();
    webView.setWebChromeClient(new WebChromeClient());
    webView.setWebViewClient(new WebViewClient() {

      // The link is loaded into this view and true is returned, so sign-up never hands navigation
      // to an outside browser.
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);

        // Only an exact match counts; an added query string or fragment on the confirmation
        // address does not show the dialog.
        if (url.compareTo(confirmUrl) == 0) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.please_check_email)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  // The host must be a LoginActivity, and its registerFragment field must point at
                  // this fragment for the remove to close the sign-up screen.
                  LoginActivity activity = ((LoginActivity) getActivity());
                  FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                  transaction.remove(activity.registerFragment);
                  transaction.commit();
                }
              }).create().show();
            }
          });
        }

        return true;
      }

    });

    // Starts at the sign-up page; the confirmation check applies only to later navigations.
    webView.loadUrl(signUpUrl);

    return rootView;
  }
}
