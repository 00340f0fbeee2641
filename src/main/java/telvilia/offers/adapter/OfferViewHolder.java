/*
 * Holds the widgets of one offer row, found once by id so OffersAdapter can reuse a recycled row
 * through its view tag. The constructor applies the descriptive text color to the three text
 * fields and the expiration label and sets the label's text once. After that, binding a row only
 * sets the values.
 */
package telvilia.offers.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.image.ImageLoader;
import app.resources.ResourceResolver;

/**
 * ViewHolder Pattern
 */
public class OfferViewHolder {

   /* Widgets */
   public final ImageView offerIcon;
   public final TextView vendorName;
   public final TextView offerTitle;
   public final TextView expirationDate;
   public final ImageView savedStateImage;

   /* Assets */
   public final ImageLoader statusIconHelper = new ImageLoader();

   /* Label */
   public final TextView expirationLabel;

   /**
    * Binding reaches the fragment's activity through this reference to load the offer icon.
    */
   public OffersAdapter adapter;

   public OfferViewHolder(OffersAdapter theAdapter, View view) {

      this.adapter = theAdapter;

      /* Setup widgets for hilights */
      offerIcon = (ImageView) view.findViewById(R.id.offer_icon);
      vendorName = (TextView) view.findViewById(R.id.vendor_name);
      vendorName.setTextColor(ResourceResolver.instance.getColor2(
       R.string.alias_telvilia_descriptive_text_color_txt));
      offerTitle = (TextView) view.findViewById(R.id.offer_title);
      offerTitle.setTextColor(ResourceResolver.instance.getColor2(
       R.string.alias_telvilia_descriptive_text_color_txt));
      expirationLabel = (TextView) view.findViewById(R.id.expiration_label);
      expirationLabel.setTextColor(ResourceResolver.instance.getColor2(
       R.string.alias_telvilia_descriptive_text_color_txt));
      expirationLabel.setText(ResourceResolver.instance.getTextValue(
       R.string.alias_buzz_points_offers_expiration_date_label_txt));
      expirationDate = (TextView) view.findViewById(R.id.expiration_date);
      expirationDate.setTextColor(ResourceResolver.instance.getColor2(
       R.string.alias_telvilia_descriptive_text_color_txt));
      // No color is applied here; OffersAdapter sets this icon and its click listener each time a
      // row is bound.
      savedStateImage = (ImageView) view.findViewById(R.id.saved_state_image);
   }
}
