/*
 * Flattens a TelviLiaAllOffers into one list. Each section key, in sectionKeys order, yields a
 * SectionHeader that wraps an ActivityItemAdapter and is titled with the first item's date, plus
 * one row per item. Every row stores a SlotRef holding its section and the section's first row.
 * The adapter methods delegate to that section with the position minus that start.
 */
package app.telvilia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.firstunited.R;

import app.core.data.SlotRef;
import app.data.telvilia.model.TelviLiaAllOffers;
import app.data.telvilia.model.TelviLiaItem;
import app.resources.ResourceResolver;
import app.views.SectionHeader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SectionedActivityAdapter
  extends BaseAdapter
{
  /**
   * Holds the same SlotRef once per row of a section: with sections of 2 and 3 items, rows 0 to 2
   * share start 0 and rows 3 to 6 share start 3, so position 5 is offset 2 of the second section.
   */
  public List<SlotRef> rows;
  public TelviLiaAllOffers offers;
  
  public SectionedActivityAdapter(TelviLiaAllOffers paramTelviLiaAllOffers)
  {
    if (paramTelviLiaAllOffers == null)
    {
      // A null argument gives an empty adapter with offers left null, which ActivityFragment uses
      // as a placeholder.
      this.rows = new ArrayList(0);
      return;
    }
    this.offers = paramTelviLiaAllOffers;
    this.rows = new ArrayList();
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = this.offers.sectionKeys.iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      localArrayList.add(this.offers.sectionItems.get(str));
    }
    localIterator = localArrayList.iterator();
    while (localIterator.hasNext())
    {
      List localList = (List)localIterator.next();
      ActivityItemAdapter localActivityItemAdapter = new ActivityItemAdapter(localList);
      // get(0) requires each section list to hold at least one item.
      String str = ((TelviLiaItem)localList.get(0)).date;
      int headerTextColor = ResourceResolver.instance.getColor2(R.string.alias_telvilia_activity_date_header_font_color_txt);
      SectionHeader localSectionHeader = new SectionHeader(localActivityItemAdapter, R.string.alias_transactionslist_transactionsubheaderbackground_img, R.string.alias_transactionslist_transactionsubheaderbackgroundcolor_txt, str, headerTextColor, null, 0, null, 0, null, 0, 4);
      // rows.size() is read before this section's rows are added, so it is the section's first
      // position.
      SlotRef localSlotRef = new SlotRef(localSectionHeader, this.rows.size());
      // one row for the section header plus one row per item, all pointing at the same section
      int i = 0;
      // With three items the loop runs for i from 0 to 3, adding four rows.
      while (i <= localList.size())
      {
        this.rows.add(localSlotRef);
        i += 1;
      }
    }
  }
  
  @Override
  public boolean areAllItemsEnabled()
  {
    return true;
  }
  
  @Override
  public int getCount()
  {
    return this.rows.size();
  }
  
  @Override
  public Object getItem(int paramInt)
  {
    SlotRef localSlotRef = this.rows.get(paramInt);
    return localSlotRef.item.getItem(paramInt - localSlotRef.index);
  }
  
  @Override
  public long getItemId(int paramInt)
  {
    return paramInt;
  }
  
  @Override
  public int getItemViewType(int paramInt)
  {
    SlotRef localSlotRef = this.rows.get(paramInt);
    return localSlotRef.item.getItemViewType(paramInt - localSlotRef.index);
  }
  
  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    SlotRef localSlotRef = this.rows.get(paramInt);
    return localSlotRef.item.getView(paramInt - localSlotRef.index, paramView, paramViewGroup);
  }
  
  @Override
  public int getViewTypeCount()
  {
    // Must cover every type the section headers return, since the list recycles views by type.
    return 2;
  }
}
