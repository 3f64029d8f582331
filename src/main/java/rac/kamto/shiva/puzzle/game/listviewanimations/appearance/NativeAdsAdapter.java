/*
 * Shows a list of Facebook Audience Network native ads in a RecyclerView, with one row per ad in
 * the supplied list. Each row is inflated from native_layout, and its subviews are looked up once
 * in NativeAdItemHolder. onBindViewHolder then fills them from the ad at that position. The ad
 * list is held by reference, so the row count follows its current size.
 */
package rac.kamto.shiva.puzzle.game.listviewanimations.appearance;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;

import rac.kamto.shiva.puzzle.game.R;

public class NativeAdsAdapter extends RecyclerView.Adapter<NativeAdsAdapter.NativeAdItemHolder> {
    /**
     * Read by position in onBindViewHolder and getItemCount; the adapter never adds to it or
     * removes from it.
     */
    ArrayList<NativeAd> nativeAds;
    Activity activity;

    public NativeAdsAdapter(Activity activity, ArrayList<NativeAd> nativeAds) {

        this.nativeAds = nativeAds;
        this.activity = activity;
    }

    @Override
    public NativeAdItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new NativeAdItemHolder(LayoutInflater.from(activity).inflate(R.layout.native_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(NativeAdItemHolder holder, int position) {

        // Holders are recycled, so every field below is rewritten on each bind and nothing from a
        // previous ad is left showing.
        holder.nativeFull.setVisibility(View.VISIBLE);
        holder.title.setText(nativeAds.get(position).getAdTitle());
        holder.desc.setText(nativeAds.get(position).getAdBody());
        holder.button.setText(nativeAds.get(position).getAdCallToAction());
        NativeAd.Image adIcon = nativeAds.get(position).getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, holder.icon);
        // Registers the whole row root, not only the button, so a tap anywhere in the row is
        // handled by the ad.
        nativeAds.get(position).registerViewForInteraction(holder.nativeFull);
        View mustView = new AdChoicesView(activity, nativeAds.get(position), true);
        if (mustView != null) {
            // The recycled holder may still contain the AdChoices view of an earlier ad, so the
            // container is cleared before the new one is added.
            holder.mustViewHolder.removeAllViews();
            holder.mustViewHolder.addView(mustView);
        }
    }

    @Override
    public int getItemCount() {
        return nativeAds.size();
    }

    /**
     * Caches the row subviews at creation so binding does not repeat the findViewById lookups.
     */
    class NativeAdItemHolder extends RecyclerView.ViewHolder {

        LinearLayout nativeFull;
        RelativeLayout mustViewHolder;
        ImageView icon;
        TextView title, desc, button;

        public NativeAdItemHolder(View itemView) {
            super(itemView);
            nativeFull = (LinearLayout) itemView.findViewById(R.id.llNativeItemRoot);
            mustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);
            icon = (ImageView) itemView.findViewById(R.id.nativeAdIcon);
            title = (TextView) itemView.findViewById(R.id.nativeAdTitle);
            desc = (TextView) itemView.findViewById(R.id.nativeAdBody);
            button = (TextView) itemView.findViewById(R.id.nativeAdButton);
        }
    }
}
