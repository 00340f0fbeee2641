/*
 * Builds a filter dialog whose rows are child fragments: an amount range row, a status spinner
 * when the config offers more than one status, a date row, and name, email and phone text rows
 * when contact filters are on in the app config. Each row is first looked up by tag, created only
 * when missing, and its tag goes into fragmentTags. onCreateView stores the rows in the FilterHost
 * fields, and onResume puts saved criteria back into them. The apply button validates the
 * switched-on rows and passes getSelectedValue() to the parent fragment or activity. onDestroy
 * saves that value into the arguments for the next onResume.
 */
package io.form.filter;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.client.core.common.filters.FilterConfig;
import app.core.data.model.filter.FilterCriteria;
import app.ui.util.UiHelper;
import app.resources.ResourceResolver;
import app.navigation.AppDialogFragment;
import app.client.screen.listing.filter.AmountListener;
import app.client.screen.listing.filter.DateListener;
import app.ralrovel.dashboard.filter.FilterHost;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Prompting dialog for group-filtering values.
 */
public abstract class FilterDialog<T extends Serializable> extends AppDialogFragment {

  /**
   * Interface that is called upon to perform
   * the given filter.
   */
  public interface FilterListener<T extends Serializable> {
    /**
     * Performs the data filtering operation.
     *
     * @param filterValue The value selected for filtering.
     */
    void onSelected(T filterValue);
  }

  /**
   * The container that will hold the widget layouts.
   */
  public ViewGroup contentFrame;

  /**
   * The primary action button.
   */
  public MaterialButton applyButton;

  /**
   * Tags of the child filter rows this dialog added, which the apply button walks to validate
   * them. A tag is recorded both when the row is created here and when an existing row is found
   * by tag.
   */
  public Set<String> fragmentTags = new HashSet<>();

  /**
   * Reuses the row the child fragment manager already holds under this tag, as after a recreation,
   * so no second row is added. The tag is recorded either way, so the apply button still checks
   * the row. The commit is queued, not run at once; executePendingTransactions in onCreateView
   * runs it.
   */
  public TextFilterFragment addChildFragment(final String label, final String tag) {
    TextFilterFragment textFragment =
            (TextFilterFragment) getChildFragmentManager().findFragmentByTag(tag);

    fragmentTags.add(tag);
    if(textFragment == null) {
      textFragment = TextFilterFragment.newInstance(label);
      getChildFragmentManager().beginTransaction()
              .add(contentFrame.getId(), textFragment, tag)
              .commit();
    }

    return textFragment;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    final View view = inflater.inflate(R.layout.io_form_filter_dialog, container, false);

    // Bind containers.
    contentFrame = (ViewGroup) view.findViewById(R.id.content_frame);

        /*
         * Buttons.
         */
    applyButton = view.findViewById(R.id.apply_button);

    // Add the filter rows.
    final FilterHost host = (FilterHost) this;
    // The dialog has just cast itself to FilterHost, so the concrete subclass must be one. The
    // arguments carry the FilterConfig under "bundle", and a null config only skips the status
    // row.
    final FilterConfig config = (FilterConfig) getArguments().getSerializable("bundle");
    host.prepareFilters();

    final String amountLabel = ResourceResolver.instance.getTextValue(R.string.alias_filter_title_amount_txt);
    AmountRangeFilter amountFilter =
            (AmountRangeFilter) getChildFragmentManager().findFragmentByTag("amount_filter");
    // The amount row is built by hand rather than through addChildFragment because it is an
    // AmountRangeFilter, not a text row, and takes its label as a "label" argument.
    fragmentTags.add("amount_filter");
    if (amountFilter == null) {
      amountFilter = new AmountRangeFilter();
      final Bundle arguments = new Bundle();
      arguments.putString("label", amountLabel);
      amountFilter.setArguments(arguments);
      getChildFragmentManager().beginTransaction()
              .add(contentFrame.getId(), amountFilter, "amount_filter")
              .commit();
    }
    host.amountFilter = amountFilter;
    // The AmountListener is added to the row's validators whether the row was just created or
    // reused.
    amountFilter.validators.add(new AmountListener(host));

    // The status filter is only offered when there is more than one status to choose from.
    if (config != null && config.statuses.size() > 1) {
      final String statusLabel = ResourceResolver.instance.getTextValue(R.string.alias_filters_statustitle_txt);
      final List<String> statuses = config.statuses;
      SpinnerFilterFragment statusFilter =
              (SpinnerFilterFragment) getChildFragmentManager().findFragmentByTag("status_filter");
      fragmentTags.add("status_filter");
      if (statusFilter == null) {
        // With more than one status the list passed here is never empty, so newInstance does not
        // return null on this path.
        statusFilter = SpinnerFilterFragment.newInstance(statusLabel, statuses);
        getChildFragmentManager().beginTransaction()
                .add(contentFrame.getId(), statusFilter, "status_filter")
                .commit();
      }
      host.statusFilter = statusFilter;
    }

    final String dateLabel = ResourceResolver.instance.getTextValue(R.string.alias_filter_title_date_txt);
    DateFilterFragment dateFilter =
            (DateFilterFragment) getChildFragmentManager().findFragmentByTag("date_filter");
    fragmentTags.add("date_filter");
    if (dateFilter == null) {
      dateFilter = DateFilterFragment.newInstance(dateLabel);
      getChildFragmentManager().beginTransaction()
              .add(contentFrame.getId(), dateFilter, "date_filter")
              .commit();
    }
    host.dateFilter = dateFilter;
    dateFilter.validators.add(new DateListener(host));

    // Contact rows are built only when this flag is on; otherwise this method leaves nameFilter,
    // emailFilter and phoneFilter unset.
    if (App.sharedInstance.appConfig.filterSettings.value.contactFiltersEnabled) {
      host.nameFilter = addChildFragment(
              ResourceResolver.instance.getTextValue(R.string.alias_filters_nametitle_txt), "name_filter");
      host.emailFilter = addChildFragment(
              ResourceResolver.instance.getTextValue(R.string.alias_filters_emailtitle_txt), "email_filter");
      host.phoneFilter = addChildFragment(
              ResourceResolver.instance.getTextValue(R.string.alias_filters_phonetitle_txt), "phone_filter");
    }

    // Impose 'apply' logic.
    UiHelper.stylePositiveFooterButton(applyButton, ResourceResolver.instance.getTextValue(R.string.alias_filter_applybutton_txt));
    // Only rows whose main switch is on and that are shown are checked. The &= does not
    // short-circuit, so each such row's validate() runs even after an earlier row fails. Any
    // failure keeps the dialog open.
    applyButton.setOnClickListener(v -> {
      boolean validated = true;
      for (String tag : fragmentTags) {
        BaseFilterFragment fragment =
                (BaseFilterFragment) getChildFragmentManager().findFragmentByTag(tag);
        if (fragment.isMainSwitchOn() && fragment.isShown2()) validated &= fragment.validate();
      }
      if (validated) {
        // Ensure that we are communicating back to the invoking
        // fragment.
        final T selectedValue = getSelectedValue();
        // The parent fragment is tried before the activity. If neither is a FilterListener, the
        // value reaches no one, yet the dialog is still dismissed.
        if (getParentFragment() instanceof FilterListener<?>) {
          @SuppressWarnings("unchecked")
          final FilterListener<T> listener = (FilterListener<T>) getParentFragment();
          listener.onSelected(selectedValue);
        } else if (getActivity() instanceof FilterListener<?>) {
          @SuppressWarnings("unchecked")
          final FilterListener<T> listener = (FilterListener<T>) getActivity();
          listener.onSelected(selectedValue);
        }

        // Filter is complete. Close the dialog.
        dismiss();
      }
    });

    // Render all widgets to the layout.
    getChildFragmentManager().executePendingTransactions();

    // executePendingTransactions above runs the queued row additions before the view is returned,
    // so the rows exist by the time onResume writes values into them.
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Saved criteria come from the "filter" argument that onDestroy writes. Each non-null field is
    // set on its row, and that row's switch is turned on; null fields leave their rows as they
    // are.
    final FilterCriteria criteria = (FilterCriteria) getArguments().getSerializable("filter");
    final FilterHost host = (FilterHost) this;

    // Runs on every resume, and only once the contact rows have been built.
    if (host.phoneFilter != null) {
      host.phoneFilter.textField.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    // Restore the previously applied filter values.
    if (criteria != null) {
      if (criteria.amount != null) {
        host.amountFilter.setValue(criteria.amount);
        host.amountFilter.setSwitchValue(true);
      }
      if (criteria.phone != null) {
        host.phoneFilter.setValue(criteria.phone);
        host.phoneFilter.setSwitchValue(true);
      }
      if (criteria.email != null) {
        host.emailFilter.setValue(criteria.email);
        host.emailFilter.setSwitchValue(true);
      }
      // statusFilter is checked for null because the status row exists only when the config lists
      // more than one status.
      if (criteria.status != null && host.statusFilter != null) {
        host.statusFilter.setValue(criteria.status);
        host.statusFilter.setSwitchValue(true);
      }
      if (criteria.name != null) {
        host.nameFilter.setValue(criteria.name);
        host.nameFilter.setSwitchValue(true);
      }
      if (criteria.date != null) {
        host.dateFilter.setValue(criteria.date);
        host.dateFilter.setSwitchValue(true);
      }
    }
  }

  /**
   * Builds the filter value from the current state of the filter widgets.
   *
   * @return The selected filter value.
   */
  public abstract T getSelectedValue();

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Storing the value under "filter" lets onResume restore it when the dialog is shown again
    // with the same arguments. onResume reads it back as a FilterCriteria.
    getArguments().putSerializable("filter", getSelectedValue());
  }
}
