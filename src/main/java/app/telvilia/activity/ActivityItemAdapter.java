/*
 * Adapts one section's TelviLiaItem list to list rows, recycling row views through a ViewHolder
 * kept in each view's tag. Each row shows a gift icon only for a matching type, the description or
 * blank text, and the points colored by their sign. SectionedActivityAdapter creates one of these
 * per section and calls it with section-relative positions.
 */
package app.telvilia.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.data.telvilia.model.TelviLiaItem;
import app.util.DialogHelper;
import app.image.ImageLoader;
import app.resources.ResourceResolver;

import java.util.List;

public class ActivityItemAdapter
  extends BaseAdapter
{
  /**
   * Held by reference, not copied; getCount reads its size, so it must not be null.
   */
  public List<TelviLiaItem> items;
  
  public ActivityItemAdapter(List<TelviLiaItem> paramList)
  {
    this.items = paramList;
  }
  
  @Override
  public int getCount()
  {
    return this.items.size();
  }
  
  @Override
  public Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }
  
  @Override
  public long getItemId(int paramInt)
  {
    // Uses the position as the id, so ids are only unique within this adapter.
    return paramInt;
  }
  
  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    View localView = paramView;
    ViewHolder localViewHolder;
    if (paramView == null)
    {
      // Inflated with no parent; the primary cell background is set once here and kept when the
      // view is recycled.
      localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.buzz_points_activity_list_item, null);
      localView.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_primarycellbackgroundcolor_txt));
      localViewHolder = new ViewHolder(localView);
      localView.setTag(localViewHolder);
    }
    else
    {
      // A recycled view already carries its holder, so no view lookups or icon loading repeat.
      localViewHolder = (ViewHolder)paramView.getTag();
    }
    TelviLiaItem localTelviLiaItem = this.items.get(paramInt);
    // the gift icon is only visible for activities whose type matches the configured validator
    if (localTelviLiaItem.type.equals(ResourceResolver.instance.getTextValue(R.string.alias_telvilia_activity_gift_icon_validator_txt))) {
      localViewHolder.icon.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the icon's space, so descriptions line up across rows.
      localViewHolder.icon.setVisibility(View.INVISIBLE);
    }
    if (localTelviLiaItem.description != null) {
      localViewHolder.description.setText(localTelviLiaItem.description);
    } else {
      // Recycled rows must be cleared explicitly, otherwise a null description would leave the
      // previous item's text showing.
      localViewHolder.description.setText("");
    }
    localViewHolder.pointsValue.setText(Integer.toString(localTelviLiaItem.points));
    int pointsColorRes;
    // Zero counts as gained: -50 shows "-50" in the lost color, while 0 or 120 use the gained
    // color.
    if (localTelviLiaItem.points < 0) {
      pointsColorRes = R.string.alias_telvilia_activity_points_lost_color_txt;
    } else {
      pointsColorRes = R.string.alias_telvilia_activity_points_gained_color_txt;
    }
    DialogHelper.applyTextColor(ResourceResolver.instance, pointsColorRes, localViewHolder.pointsValue);
    // Label and value always share a color; the holder sets the label text once and only its color
    // changes per item.
    DialogHelper.applyTextColor(ResourceResolver.instance, pointsColorRes, localViewHolder.pointsLabel);
    return localView;
  }
  
  public class ViewHolder
  {
    public final TextView description;
    public final ImageView icon;
    public final ImageLoader imageLoader = new ImageLoader();
    public final TextView pointsLabel;
    public final TextView pointsValue;
    
    public ViewHolder(View paramView)
    {
      this.icon = ((ImageView)paramView.findViewById(R.id.activity_icon));
      // The icon image is loaded once per holder; getView then only toggles its visibility.
      this.imageLoader.loadImage(this.icon, R.string.alias_telvilia_activityrewardicon_img);
      this.description = ((TextView)paramView.findViewById(R.id.description));
      // The helper is given the descriptive text color alias, the description view and the row,
      // and its result is cast to the points value view.
      this.pointsValue = ((TextView)DialogHelper.applyTextColorAndFind(ResourceResolver.instance, R.string.alias_telvilia_descriptive_text_color_txt, this.description, paramView, R.id.points_value));
      this.pointsLabel = ((TextView)paramView.findViewById(R.id.points_label));
      this.pointsLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_telvilia_activitypointbalanceunits_txt));
    }
  }
}
