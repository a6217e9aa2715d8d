/*
 * Shows image search results as thumbnails loaded through the image loader. Each row carries the
 * full image URL as its plain tag, the thumbnail URL under R.string.key and a sponsor ID under
 * R.string.key_sponsorId. Click handlers can read all three from the view alone.
 */
package com.evrerio.wishbone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.evrerio.wishbone.entity.BingSearchResults;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishboneapp.R;

public class SearchImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private BingSearchResults.Result[] bingSearchResults;
    private ImageLoader imageLoader;

    public SearchImageAdapter(Context context, BingSearchResults.Result[] bingSearchResults) {
        this.bingSearchResults = bingSearchResults;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = VolleyManager.getInstance().getImageLoader(context);
    }

    @Override
    public int getCount() {

        // A null or empty array counts as zero rows.
        if(bingSearchResults != null && bingSearchResults.length > 0){
            return bingSearchResults.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return bingSearchResults[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            // A recycled row is reused when given; the image view is looked up again on each call
            // because no holder is kept.
            view = inflater.inflate(R.layout.item_search_imageview, null);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView_search);
        // ImageViewAware wraps the view so the loader binds the thumbnail to it.
        ImageViewAware imageViewAware = new ImageViewAware(imageView, true);
        imageLoader.displayImage(bingSearchResults[position].Thumbnail.MediaUrl, imageViewAware);

        view.setTag(bingSearchResults[position].MediaUrl);
        view.setTag(R.string.key, bingSearchResults[position].Thumbnail.MediaUrl);

        if(bingSearchResults[position].is_sponsored != null && bingSearchResults[position].is_sponsored.equals("1")){
            view.setTag(R.string.key_sponsorId, bingSearchResults[position].ID);
        }else{
            // An empty string is stored for unsponsored results, so a reused row never keeps an
            // earlier result's sponsor ID.
            view.setTag(R.string.key_sponsorId, "");
        }

        return view;
    }
}
