package app.sidebar.menu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import app.image.ImageLoader;
import app.value.ValueHolder;
import app.resources.ResourceResolver;
import app.shortcut.RankedItem;

import java.util.List;

/**
 * Sidebar list adapter with two row types picked by `inverted`: inverted items use the section
 * layout, all others the item layout. A section row with blank title text or a -1 value collapses
 * to a margin_small-high spacer with no title and id -1.
 */
public class SidebarMenuAdapter extends BaseAdapter {

    public Context context;
    public List<RankedItem> items;
    public final ValueHolder valueHolder;

    /**
     * Creates a new {@link SidebarMenuAdapter} instance
     *
     * @param context    The context of this {@link SidebarMenuAdapter}
     * @param items      The menu items to display in the list
     * @param valueHolder The object holding the notification values for the menu items.
     */
    public SidebarMenuAdapter(Context context,
                              List<RankedItem> items,
                              final ValueHolder valueHolder) {
        super();
        this.context = context;
        this.items = items;
        this.valueHolder = valueHolder;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {

        return items.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int index) {

        return items.get(index);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int index) {

        // The item's `start` also serves as the view id of plain rows and as the key into
        // valueHolder.values for its badge count.
        return items.get(index).start;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#isEmpty()
     */
    @Override
    public boolean isEmpty() {

        // This always returns false, even with zero items, so the list never treats this adapter
        // as empty.
        return false;
    }

    /*
 * (non-Javadoc)
 * @see android.widget.BaseAdapter#getItemViewType(int)
 */
    @Override
    public int getItemViewType(final int position) {
        // Type 0 is the section layout and 1 the item layout. This must match getViewTypeCount()
        // and the layout choice in getView, because a recycled convertView is only handed back for
        // the same type.
        return items.get(position).inverted ? 0 : 1;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {

        return 2;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {

        // Ids come from `start`, which is not required to be unique, so the list must not match
        // rows across data changes by id.
        return false;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Find this item
        RankedItem ranked = items.get(position);

        // Check if the view exists
        if (convertView == null) {
            // Create a new instance
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Use the appropriate layout
            convertView = inflater.inflate((ranked.inverted ? R.layout.auxiliary_menu_list_section_item
                            : R.layout.auxiliary_menu_list_item),
                    null);
        }

        // Only the item whose start equals btn_buzz_points loads this background image.
        if (ranked.start == R.id.btn_buzz_points) {
            new ImageLoader().loadBackground(convertView, R.string
                    .alias_sidebar_menusection_telvilia_cellbackground_img, null);
        }
        // Get the views from this view
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        // Both layouts must contain icon, title and notification views. A missing one makes the
        // calls below fail.
        TextView titleText = (TextView) convertView.findViewById(R.id.title);
        TextView notificationText = (TextView) convertView.findViewById(R.id.notification);

        // Load Image
        if (ranked.order == 0) {
            // An order of 0 means the item has no icon.
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            new ImageLoader().loadImage(icon, ranked.order);
        }

        // Set the text based on if this is an Affix item
        if (ranked.inverted && (ResourceResolver.instance.getTextValue(ranked.groupId).trim().equals("")
                || ranked.getFirstValue() == -1 || ranked.getSecondValue() == -1)) {
            // Resize the header
            convertView.setLayoutParams(
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) App.sharedInstance.getResources()
                                    .getDimension(R.dimen.margin_small)));

            // Clear out the title
            titleText.setText(null);

            // Set the background color
            DialogHelper.applyStyle(ResourceResolver.instance,
                    R.string.alias_auxiliarymenu_section_notext_backgroundcolor_txt, convertView);

            // Set the accessibility options
            convertView.setContentDescription(
                    ResourceResolver.instance.getTextValue(R.string.alias_aux_menu_section_affix_accessibility_txt));

            // Set ID
            convertView.setId(-1);
        } else if (ranked.inverted && ranked.start == 0 && ranked.flags == 0 && ranked
                .getSecondValue() == 0) {
            // Resize the header
            convertView.setLayoutParams(
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            // Set the accessibility options
            convertView.setContentDescription(ResourceResolver.instance.getTextValue(ranked.groupId)
                    + " " + ResourceResolver.instance.getTextValue(R.string.alias_aux_menu_section_affix_accessibility_txt));

            // A header row needs inverted set and start, flags and second value all 0. It is sized
            // to its content, shows its title and gets id -1.
            titleText.setText(ResourceResolver.instance.getTextValue(ranked.groupId));
            // COMPLEX_UNIT_PX is used because getDimension already returns pixels. Passing the
            // value as SP would scale it a second time.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.sharedInstance.getResources()
                    .getDimension(R.dimen.text_size_medium));
            // Padding is in raw pixels, not dp.
            convertView.setPadding(20, 8, 8, 8);

            // Set the background color for the header
            if (ranked.enabled) {
                // Enabled headers take both background and label colour from style aliases.
                // Disabled ones use the sidebar section colour and header text colour.
                DialogHelper.applyStyle(ResourceResolver.instance,
                        R.string.alias_auxiliarymenu_section_backgroundcolor_txt, convertView);
                DialogHelper.applyStyle(ResourceResolver.instance,
                        R.string.alias_auxiliarymenu_section_labelcolor_txt, titleText);
            } else {
                convertView.setBackgroundColor(
                        ResourceResolver.instance.getColor2(R.string.alias_sidebar_section_backgroundcolor_txt));
                titleText.setGravity(Gravity.START);
                DialogHelper.applyStyle(ResourceResolver.instance,
                        R.string.alias_sidebar_headertextcolor_txt, titleText);
            }

            // Set ID
            convertView.setId(-1);


        } else {
            // Set the title text
            titleText.setGravity(Gravity.START);
            titleText.setText(ResourceResolver.instance.getTextValue(ranked.groupId));
            if (ranked.enabled) {
                DialogHelper.applyStyle(ResourceResolver.instance,
                        R.string.alias_auxiliarymenu_items_labelcolor_txt, titleText);
                // The 80px left indent is applied only to enabled items.
                titleText.setPadding(80, 0, 0, 0);
            } else {
                DialogHelper.applyStyle(ResourceResolver.instance,
                        R.string.alias_sidebar_menubuttonlabelcolor_txt, titleText);
                titleText.setPadding(0, 0, 0, 0);
            }

            // Set the ID for this item
            convertView.setId(ranked.start);
        }

        // A missing key defaults to 0. Zero or a negative count hides the badge, and only a
        // positive count shows it.
        if (valueHolder.values.get(ranked.start, 0) > 0) {
            // Show the notification counter
            notificationText.setVisibility(View.VISIBLE);

            // Set the notification counter's text
            notificationText.setText(String.valueOf(valueHolder.values.get(ranked.start, 0)));

            // Set the notification text color
            notificationText.setTextColor(ResourceResolver.instance.getColor2(R.string
                    .alias_sidebar_notification_text_col));

            // mutate() gives this badge its own drawable state, so setting the colour does not
            // change other views sharing the same background. The cast requires the notification
            // view's background to be a GradientDrawable.
            GradientDrawable background =
                    (GradientDrawable) notificationText.getBackground().mutate();
            background.setColor(ResourceResolver.instance.getColor2(R.string
                    .alias_sidebar_notification_background_col));
            background.invalidateSelf();

        } else {
            // Hide the notification counter
            notificationText.setVisibility(View.GONE);
        }

        // Return the view
        return convertView;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int index) {

        // Every row, section rows included, reports itself enabled.
        return true;
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#areAllItemsEnabled()
     */
    @Override
    public boolean areAllItemsEnabled() {

        // Returning false makes the list ask isEnabled per position.
        return false;
    }

}
