package app.locations.list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import app.resources.ResourceResolver;
import app.image.ImageLoader;
import app.ui.util.UiHelper;

import java.util.List;

/**
 * An array adapter whose items are either section headers or location detail rows.
 */
public class LocationsListAdapter extends ArrayAdapter<Object> implements View.OnClickListener
{
    /**
     * SectionItem is used to represent a section header.
     */
    public static class SectionItem
    {
        /**
         * Title of the section.
         */
        public final String title;

        /**
         * Constructor.
         *
         * @param titleText
         *            The title of the section.
         */
        public SectionItem(String titleText)
        {
            this.title = titleText;
        }
    }

    /**
     * LocationDetailItem is used to represent a Location Detail view.
     */
    public static class LocationDetailItem
    {
        /**
         * The Location Detail name.
         */
        public final String name;
        /**
         * The Location Detail value.
         */
        public final String value;
        /**
         * Whether the value is linkable or not.
         */
        public final boolean linkable;

        /**
         * Constructor.
         *
         * @param nameText
         *            The name of the LocationDetail.
         * @param valueText
         *            The value of the LocationDetail.
         */
        public LocationDetailItem(String nameText, String valueText)
        {
            this.name = nameText;
            this.value = valueText;
            this.linkable = false;
        }

        /**
         * Constructor.
         *
         * @param nameText
         *            The name of the LocationDetail.
         * @param valueText
         *            The value of the LocationDetail.
         * @param isLinkable
         *            Whether or not the value is linkable.
         */
        public LocationDetailItem(String nameText, String valueText, boolean isLinkable)
        {
            this.name = nameText;
            this.value = valueText;
            this.linkable = isLinkable;
        }
    }

    /**
     * Standard Constructor.
     *
     * @param context  The UI context.
     * @param locationItems The section headers and detail rows to display.
     */
    public LocationsListAdapter(Context context, List<Object> locationItems)
    {
        // Resource id 0 is passed because getView inflates its own layouts.
        super(context, 0, locationItems);
    }

    /**
     * convertView is never reused: each header or detail row is inflated fresh. Items of any other
     * type return convertView as it was passed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        if (getItem(position) instanceof SectionItem)
        {
            SectionItem sectionItem = (SectionItem) getItem(position);

            // Inflated without a parent, so the layout's root parameters are not applied.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_section, null);
            new ImageLoader().loadBackground(view, R.string.alias_dashboard_headerbackground_img,
                    new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_dashboard_headerbackgroundcolor_txt)));

            // Doesn't do anything special on click...
            view.setOnClickListener(null);
            // With listeners cleared and long click disabled, header rows stay inert.
            view.setOnLongClickListener(null);
            view.setLongClickable(false);

            TextView sectionView = (TextView) view.findViewById(R.id.list_item_section_text);
            DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_dashboard_headerfontcolor_txt, sectionView);
            sectionView.setText(sectionItem.title);
        }

        // Handle a detail item.
        else if (getItem(position) instanceof LocationDetailItem)
        {
            LocationDetailItem sectionItem = (LocationDetailItem) getItem(position);
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.locations_detail_row, null);
            view.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_primarycellbackgroundcolor_txt));

            // Doesn't do anything special on click...
            view.setOnClickListener(null);
            // Detail rows are inert as well; only linked values get a click listener below.
            view.setOnLongClickListener(null);
            view.setLongClickable(false);

            TextView nameView = (TextView) view.findViewById(R.id.name);
            nameView.setText(sectionItem.name);

            TextView valueView = (TextView) DialogHelper.findAndStyleView(ResourceResolver.instance,
                    R.string.alias_locationdetail_storefeatureitemcolor_txt, nameView, view, R.id.value);
            valueView.setText(sectionItem.value);
            DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_locationdetail_storefeaturedatacolor_txt, valueView);
            // Rows that are not linkable return here with plain text.
            if (!sectionItem.linkable) return view;
            Linkify.addLinks(valueView, Linkify.PHONE_NUMBERS);
            // Linkify sets a LinkMovementMethod only when it added a link, so click logging is
            // attached only to rows where a number was found.
            if (valueView.getMovementMethod() != null && (valueView.getMovementMethod() instanceof LinkMovementMethod))
                valueView.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Only logs an event; opening the link is left to the link span.
     */
    @Override
    public void onClick(View view)
    {
        UiHelper.getLogSink().logEvent(1195);
    }
}
