/*
 * Serves the ad's image URLs as full-size, center-cropped ImageViews, one per position, with
 * Picasso loading each URL into its view asynchronously. Count and items come straight from the
 * list AdData holds.
 */
package com.caldano.homeadslibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caldano.homeadslibrary.model.AdData;
import com.squareup.picasso.Picasso;

/**
 * Items of the banner's flipper: one image of the ad per item, loaded from its URL. Taps are left
 * to the flipper, whose item click opens the store for the ad's package.
 */
public class AdAdapter extends BaseAdapter {
    private Context context;
    private AdData data;

    public AdAdapter(Context context, AdData data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // An ad with no images gives zero items.
        return data.getImages().size();
    }

    @Override
    public Object getItem(int position) {
        return data.getImages().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // instanceof also rejects a null convertView, so a new view is built the first time a
        // position is shown.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Picasso cancels an earlier request on a reused view before loading this one, so a
        // recycled view does not end up with the previous image.
        Picasso.with(context)
                .load(data.getImages().get(position))
                .into(imageView);
        return imageView;
    }
}
