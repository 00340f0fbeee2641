/*
 * Base for a filter row fragment: a switch row on top and a content area of child rows that shows
 * only while the switch is on. onCreateView inflates the layout, creates or reuses the switch,
 * then lets the subclass add rows through initWidgets and addFilterFragment; onStart styles those
 * rows and calls restoreValues. validate runs the validators against getValue and draws errors on
 * getErrorView.
 */
package io.form.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.util.DialogHelper;
import app.resources.ResourceResolver;
import app.calronex.row.FormRow;
import app.calronex.row.FormRowFragment;
import app.calronex.row.RowType;
import calronex.widget.CurrencyWidget;
import io.form.widget.SwitchWidget;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A base class for filter rows to control common layout items, provide hooks for applying any customization needed by
 * a filter, build sub-rows dependent on the switch being on, and restore values when started.
 */
public abstract class BaseFilterFragment<T, E extends View> extends Fragment implements FormRow<T, E> {

   /**
    * Run in list order by validate; a failing blocking validator stops the ones after it.
    */
   public final LinkedList<Validator<T, E>> validators = new LinkedList<>();

   public final List<BaseFilterFragment> childFilters = new ArrayList<>();

   /**
    * Set true by a creation without saved state; onStart passes it to restoreValues once, then
    * clears it, so later starts pass false.
    */
   public boolean restoreOnStart;

   public SwitchWidget switchFragment;

   public ViewGroup entryRows;
   /**
    * A TreeSet, so onStart visits tags sorted, not in the order added; only rows created here are
    * recorded, not ones found again by tag.
    */
   public final Set<String> fragmentTags = new TreeSet<>();
   public Fragment activeFragment;

   /**
    * Returns true without running any validator when the row is not shown or its switch is off.
    * Example: validators A (invalid, not blocking), B (invalid, blocking), C: A and B both show
    * errors, C never runs, and the result is false.
    */
   @Override public final boolean validate()
   {
      boolean noErrors = true;

      if (isShown2() && isMainSwitchOn())
      {
         for (Validator<T, E> validator : validators)
         {
            if (validator.isInvalid(getValue()))
            {
               noErrors = false;

               validator.showError(this.getErrorView());

               if (validator.isBlocking())
                  return noErrors;
            }
         }
      }
      return noErrors;
   }

   /**
    * A new row needs entryRows, which onCreateView sets just before initWidgets; an existing
    * fragment under the tag is reused and must be a CurrencyWidget or the cast fails. The commit
    * only takes effect when onCreateView executes pending transactions.
    */
   public CurrencyWidget addFilterFragment(String label, String tag) {
      CurrencyWidget fragment = (CurrencyWidget) getChildFragmentManager().findFragmentByTag(tag);
      if (fragment == null) {
         fragmentTags.add(tag);

         fragment = CurrencyWidget.newInstance(label, RowType.BLANK);
         FragmentManager childFragmentManager = getChildFragmentManager();
         FragmentTransaction transaction = childFragmentManager.beginTransaction();
         transaction.add(entryRows.getId(), fragment, tag);
         transaction.commit();
      }
      activeFragment = fragment;

      return fragment;

   }

   public abstract void initWidgets();

   /**
    * The listener is set whether the switch was created or reused; each turn-on also switches off
    * every filter in childFilters.
    */
   public void setupSwitch(final View view) {
      switchFragment = (SwitchWidget) getChildFragmentManager().findFragmentByTag("main_switch");
      if (switchFragment == null) {
         switchFragment = SwitchWidget.newInstance(getArguments().getString("label"), RowType.NONE);
         FragmentManager childFragmentManager = getChildFragmentManager();
         FragmentTransaction transaction = childFragmentManager.beginTransaction();
         transaction.add(R.id.switch_frame, switchFragment, "main_switch");
         transaction.commit();
      }
      switchFragment.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
            getContentView(view).setVisibility(active ? View.VISIBLE : View.GONE);
            if (active) {
               for (BaseFilterFragment filter : childFilters) {
                  filter.setSwitchValue(false);
               }
            }
         }
      });
      // Hidden at build time without reading the switch's current value; only the listener shows
      // it again.
      getContentView(view).setVisibility(View.GONE);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View container_view = inflater.inflate(R.layout.io_form_widget_filter, container, false);
      setupSwitch(container_view);

      entryRows = container_view.findViewById(R.id.entry_rows);

      initWidgets();
      // Runs the commits queued by setupSwitch and initWidgets so those rows are attached before
      // the view is returned.
      getChildFragmentManager().executePendingTransactions();
      //apply a visibility stored in the arguments
      int visibility = getArguments().getInt("visibility", Integer.MAX_VALUE);
      // Integer.MAX_VALUE marks that setVisibility2 never stored a value.
      if (visibility != Integer.MAX_VALUE) {
         container_view.setVisibility(visibility);
      }

      if ( savedInstanceState == null )
      {
         restoreOnStart = true;
      }

      View separator = container_view.findViewById(R.id.l_separator);
      if(separator != null) {
         DialogHelper.applyBackgroundColor(ResourceResolver.instance, R.string.alias_io_form_separator_color_txt, separator);
      }

      return container_view;
   }

   public boolean isMainSwitchOn() {
      return switchFragment.getTypedValue();
   }

   /**
    * False while there is no view; View.isShown also needs every ancestor visible and the view
    * attached to a window.
    */
   @Override public boolean isShown2() {
      return getView() != null && getView().isShown();
   }

   /**
    * Values other than VISIBLE, GONE or INVISIBLE are ignored; without a view, onCreateView
    * applies the stored value on the next creation.
    */
   @Override public void setVisibility2(int visibility) {
      if (visibility == View.VISIBLE || visibility == View.GONE || visibility == View.INVISIBLE) {
         //save the desired visibility in the bundle so that it can be restored later
         getArguments().putInt("visibility", visibility);
         if (getView() != null) {
            getView().setVisibility(visibility);
         }
      }
   }

   @Override public void onStart() {
      super.onStart();
      //hide the left icon of every entry row, then treat the last added row separately
      for (String tag : fragmentTags) {
         Fragment f = getChildFragmentManager().findFragmentByTag(tag);
         if (f instanceof FormRowFragment) {
            ((FormRowFragment)f).hideLeftIcon();
         } else if (f instanceof SpinnerComponent) {
            ((SpinnerComponent)f).hideLeftIcon();
         }
      }
      // Only the row from the latest addFilterFragment call, whether created or found, gets its
      // separator or bottom divider hidden.
      if (activeFragment instanceof FormRowFragment) {
         ((FormRowFragment)activeFragment).hideSeparator();
      } else if (activeFragment instanceof SpinnerComponent) {
         ((SpinnerComponent)activeFragment).hideBottomDivider();
      }
      restoreValues(restoreOnStart);
      restoreOnStart = false;
   }

   public abstract void restoreValues(boolean isFirstLoad);

   public void setSwitchValue(boolean isOn) {
      if (switchFragment != null)
      {
         switchFragment.setValue(isOn);
      }
   }

   //Method to provide the display container for this filter's sub fragments
   public View getContentView(View parentView)
   {
      return parentView.findViewById(R.id.filter_contents);
   }

   /**
    * The view validate hands to each failing validator's showError.
    */
   public abstract E getErrorView();
}
