/*
 * Shows the survey page whose URL is passed in the arguments, in a WebView with JavaScript on, and
 * exposes this fragment to the page as a bridge object. When the page hands over prize JSON, it is
 * parsed on the calling thread. Then, on the main thread, the prize is stored and a reminder
 * screen is pushed onto the back stack.
 */
package za.co.welbetec.myopine.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import za.co.welbetec.myopine.data.DataHandler;
import za.co.welbetec.myopine.model.Prize;

/**
 * Shows the scanned survey link. The survey page hands a won prize to the app by calling
 * App.addPrize(json) from its JavaScript.
 */
public class BrowserFragment extends BasePermissionFragment {

    private static final String KEY_URL = "KEY_URL";
    private static final String JAVASCRIPT_INTERFACE_NAME = "App";

    public BrowserFragment() {
    }

    public static BrowserFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(this, JAVASCRIPT_INTERFACE_NAME);
        webView.loadUrl(getArguments().getString(KEY_URL));
        return webView;
    }

    /**
     * Called by the page on a background thread; the prize is stored and its reminder set on the
     * main thread.
     */
    @JavascriptInterface
    public void addPrize(String prizeJson) {
        // Gson fills Prize fields by name; any id in the JSON is overwritten when addPrize stores
        // the row.
        Prize prize = new Gson().fromJson(prizeJson, Prize.class);
        getActivity().runOnUiThread(() -> {
            new DataHandler().addPrize(prize);
            // The prize passed on already carries its new row id. Popping the stack shows this
            // fragment again.
            replaceFragment(SetReminderFragment.newInstance(prize), true);
        });
    }
}
