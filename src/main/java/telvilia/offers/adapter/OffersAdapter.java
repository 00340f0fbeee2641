package telvilia.offers.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.firstunited.R;

import app.requests.LoyaltyOfferDetailsRequest;
import app.requests.SaveOfferRequest;
import app.resources.ResourceResolver;
import telvilia.offers.TelviLiaOffersFragment;
import app.core.common.platform.loyalty.model.Offer;

import java.util.List;

/**
 * Adapter for one tab's offers. The list is held by reference, so edits made elsewhere show on the
 * next bind.
 */
public class OffersAdapter extends BaseAdapter {

   public final TelviLiaOffersFragment fragment;
   public List<Offer> offers;

   public OffersAdapter(TelviLiaOffersFragment theFrag, List<Offer> theList) {
      fragment = theFrag;
      offers = theList;
   }

   @Override
   public int getCount() {
      return offers.size();
   }

   @Override
   public Object getItem(int position) {
      return offers.get(position);
   }

   public Offer getOffer(int position) {
      return offers.get(position);
   }

   @Override
   public long getItemId(int position) {
      // The position is used as the id, so ids change whenever the list changes.
      return position;
   }

   @Override
   public View getView(final int position, View v, ViewGroup parent) {

      OfferViewHolder holder;

      // A recycled row reuses the holder from its tag. Only rows inflated below carry one.
      if (v != null) {
         holder = (OfferViewHolder) v.getTag();
      } else {
         v = LayoutInflater.from(parent.getContext()).inflate(
          R.layout.buzz_points_offers_list_item, null);

         /* Set Background Color */
         v.setBackgroundColor(ResourceResolver.instance.getColor2(
                 R.string.alias_global_primarycellbackgroundcolor_txt));

         holder = new OfferViewHolder(this, v);

         v.setTag(holder);
      }

      /* Listener for toggling the saved state of the offer */
      holder.savedStateImage.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            // position was captured at bind time and is looked up again on click, so the list must
            // not shrink between bind and click.
            final Offer offer = getOffer(position);

            /* Check if offer is already saved */
            if (offer.saved) {

               fragment.activeOffer = getOffer(position);

               // Unsaving uses request code 212, which the fragment handles.
               fragment.getCallManager().executeCall(false, new SaveOfferRequest(
                       212, fragment.activeOffer.id), false);

            } else {

               fragment.activeOffer = getOffer(position);
               // Cleared so the save result does not touch a dialog left from an earlier tap.
               fragment.detailDialog = null;

               fragment.getCallManager().executeCall(false, new SaveOfferRequest(
                       fragment.activeOffer.id), false);
            }
         }
      });

      /* Listener for bringing up the details dialog */
      v.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            final Offer offer = getOffer(position);

            fragment.activeOffer = offer;

            if (offer.saved) {
               // Tab index for the detail dialog: 0 for saved, 1 for not saved, matching the page
               // order of the pager.
               fragment.offerTabIndex = 0;
            } else {
               fragment.offerTabIndex = 1;
            }

            /* Request details for the selected offer */
            fragment.getCallManager().executeCall(false, new LoyaltyOfferDetailsRequest(offer.id),
                    false);
         }
      });

      final Offer offer = offers.get(position);

      /* Load the Offer Icon */
      // A null URL still goes through Glide, so a recycled row drops the previous offer's icon.
      if (holder.offerIcon != null) {
         com.bumptech.glide.Glide.with(holder.adapter.fragment.getActivity())
                 .load(offer.iconUrl)
                 .into(holder.offerIcon);
      }

      /* Set the Vendor Name */
      if (offer.vendorName != null) {
         // Null fields are cleared, so a recycled row never shows another offer's value.
         holder.vendorName.setText(offer.vendorName);
      } else {
         holder.vendorName.setText("");
      }

      /* Set the Offer Title */
      if (offer.title != null) {
         holder.offerTitle.setText(offer.title);
      } else {
         holder.offerTitle.setText("");
      }

      /* Set the Expiration Date */
      if (offer.expirationDate != null) {
         holder.expirationDate.setText(offer.expirationDate);
      } else {
         holder.expirationDate.setText("");
      }

      /* Setup the Button/Icon for saving the offer */
      if (offer.saved) {
         // Both branches set the icon, so a recycled row never keeps the wrong state.
         holder.statusIconHelper.loadImage(holder.savedStateImage,
                                           R.string.alias_buzz_points_offers_saved_offer_icon_img);
      } else {
         holder.statusIconHelper.loadImage(holder.savedStateImage,
                                           R.string.alias_buzz_points_offers_unsaved_offer_icon_img);
      }

      return v;
   }
}
