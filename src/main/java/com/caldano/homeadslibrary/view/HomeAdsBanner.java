/*
 * Shows one app-install ad as a banner that stays hidden until an ad arrives. init starts an
 * AdLoader with this view as its listener, then inflates the layout and looks up its children.
 * onAdLoaded hands the data to showAd, which fills the views, starts the page flipper and reveals
 * the banner. The ad's package name and title are kept in fields, so later clicks open that ad's
 * store page and each logged analytics event carries both values.
 */
package com.caldano.homeadslibrary.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterViewFlipper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.caldano.homeadslibrary.AdLoader;
import com.caldano.homeadslibrary.R;
import com.caldano.homeadslibrary.adapter.AdAdapter;
import com.caldano.homeadslibrary.model.AdData;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class HomeAdsBanner extends FrameLayout implements View.OnClickListener, AdLoader.AdLoadListener {
    /**
     * When true, onAdLoaded drops the ad and the banner stays hidden.
     */
    private boolean premium = false;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView footerView;
    private TextView downloadView;
    private AppCompatImageView closeView;
    /**
     * Package of the ad last shown; null until showAd runs. Read by openMarket's callers and by
     * trackEvent.
     */
    private String packageName;
    private String title;
    private AdapterViewFlipper flipper;

    public HomeAdsBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HomeAdsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeAdsBanner(Context context) {
        super(context);
        init();
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void init() {
        new FlurryAgent.Builder().withListener(new FlurryAgentListener() {
            @Override
            public void onSessionStarted() {
            }
        }).build(getContext(), "YOUR_ANALYTICS_API_KEY");
        // Hidden from the start; only showAd makes it visible, and the close icon hides it again.
        setVisibility(View.GONE);
        if (!premium) {
            // The loader gets this view as its listener and reports back through onAdLoaded.
            new AdLoader(getContext(), this).load();
            // The layout is inflated without a parent and then added here, so that bindViews'
            // findViewById calls can reach its children.
            addView(inflate(getContext(), R.layout.new_banner_view, null));
            bindViews();
        }
    }

    private void bindViews() {
        closeView = findViewById(R.id.home_ad_container_close);
        downloadView = findViewById(R.id.home_ad_container_download);
        titleView = findViewById(R.id.home_ad_container_body_title);
        subtitleView = findViewById(R.id.home_ad_container_subtitle);
        footerView = findViewById(R.id.home_ad_container_footer);
        iconView = findViewById(R.id.icon_image_view);
        flipper = findViewById(R.id.home_ad_container_viewfliper);
        // The download button and the close icon share onClick, which tells them apart by
        // identity.
        downloadView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        flipper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on any flipper page opens the store for the current ad's package, whatever
                // position was tapped.
                openMarket(packageName);
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v == downloadView || v == flipper) {
            openMarket(packageName);
        } else if (v == closeView) {
            setVisibility(View.GONE);
        }
    }

    private void showAd(AdData data) {
        loadIcon(data.getImageUrl());
        titleView.setText(data.getTitle());
        subtitleView.setText(data.getSubtitle());
        footerView.setText(data.getFooter());
        downloadView.setText(data.getButtonText());
        // Each ad gets a new adapter built from its data. The flipper advances every 3500 ms, so
        // each page shows for 3.5 s.
        flipper.setAdapter(new AdAdapter(getContext(),data));
        flipper.setFlipInterval(3500);
        flipper.startFlipping();

        // Stored after the views are filled but before trackEvent, which reads both fields for its
        // parameters.
        packageName = data.getPackageName();
        title = data.getTitle();


        // Only show the banner once an ad with a title has arrived
        if (!data.getTitle().equals("")) {
            setVisibility(View.VISIBLE);
            trackEvent("Ad impression");
        }
    }

    /**
     * Sends three parameters with each event: the ad's package, its title and the host app's own
     * package name.
     */
    private void trackEvent(String event) {
        Map<String, String> params = new HashMap<>();
        params.put("pkg", packageName);
        params.put("title", title);
        params.put("app_pkg", getContext().getPackageName());

        FlurryAgent.logEvent(event, params);
    }

    private void openMarket(String packageName) {
        trackEvent("Open Market");
        try {
            getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            // No market app installed, fall back to the browser
            getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void loadIcon(String imageUrl) {
        // An empty URL skips loading and leaves the icon view as it was. fit and centerCrop scale
        // the image to fill the view's bounds and crop the overflow.
        if (!imageUrl.equals("")) {
            Picasso.with(getContext())
                    .load(imageUrl)
                    .fit()
                    .centerCrop()
                    .into(iconView);
        }
    }

    @Override
    public void onAdLoaded(AdData data) {
        // The load starts in the constructor, before the caller's setPremium, so premium is checked here.
        if (!premium) {
            showAd(data);
        }
    }

}
