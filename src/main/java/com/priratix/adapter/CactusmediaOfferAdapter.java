/*
 * Supplies list rows for a list of CactusmediaOffer objects, one row per offer. getView inflates a
 * row layout only when no recycled view is passed in, caching the row's child views in a holder
 * stored as the view's tag. It then fills in the name, the payout, the optional detail text and an
 * icon that Picasso loads. The list given to the constructor is kept by reference, so getCount and
 * getView always read its current contents.
 */
package com.priratix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratix.model.CactusmediaOffer;
import com.priratix.rewardabletv.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CactusmediaOfferAdapter extends BaseAdapter {
	
	private Context context;
	private List<CactusmediaOffer> offers;

	public CactusmediaOfferAdapter(Context context, List<CactusmediaOffer> offers) {
		this.context = context;
		this.offers = offers;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0..getCount()-1, as List.get does.
	 */
	public CactusmediaOffer getOffer(int index) {
		return offers.get(index);
	}
	
	@Override
	public int getCount() {
		return offers.size();
	}

	@Override
	public Object getItem(int index) {
		return getOffer(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so an id stays tied to an offer only while the list
		// order is unchanged.
		return index;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CactusmediaOffer offer = offers.get(position);
		CactusmediaOfferViewHolder holder;
		
		// A reused view already carries the holder set here on its first inflation, so the cast in
		// the else branch relies on this setTag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_clicksmob, null);
			holder = new CactusmediaOfferViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.clicksmob_item_text_view);
            holder.rewardText = (TextView) convertView.findViewById(R.id.clicksmob_item_reward_text_view);
            holder.detailText = (TextView) convertView.findViewById(R.id.clicksmob_item_detail_text_view);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.clicksmob_item_image_view);
			convertView.setTag(holder);
		} else {
			holder = (CactusmediaOfferViewHolder) convertView.getTag();
		}
		
		holder.nameText.setText(offer.getName());
        holder.rewardText.setText(offer.getPayoutAcornsFormatted());

        // A null or empty detail is hidden with GONE so it takes no space; the VISIBLE branch must
        // reset visibility because a recycled row may have been hidden.
        if (offer.getDetailString() != null && offer.getDetailString().length() > 0) {
            holder.detailText.setText(offer.getDetailString());
            holder.detailText.setVisibility(View.VISIBLE);
        }
        else {
            holder.detailText.setVisibility(View.GONE);
        }

		// The app icon shows while the URL loads, and the request targets this ImageView,
		// replacing any earlier load made for the recycled row.
		Picasso.with(context)
			.load(offer.getIconURLString())
	        .placeholder(R.drawable.appicon)
	        .into(holder.iconImage);

		return convertView;
	}
	
	/**
	 * Lets findViewById run once per inflated row rather than on every bind.
	 */
	private static class CactusmediaOfferViewHolder {
		TextView nameText;
        TextView rewardText;
        TextView detailText;
		ImageView iconImage;
	}
}
