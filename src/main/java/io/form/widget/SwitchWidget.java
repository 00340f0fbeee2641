/*
 * Shows a labelled switch row whose checked state is kept in the fragment arguments under
 * "switch_activated" as well as in the Switch, so the state survives the view being rebuilt.
 * newInstance sets the label and entry type. onCreateView inflates the row, restores the checked
 * state and icon, then attaches any stored listener. Reads fall back to the arguments while no
 * view exists.
 */
package io.form.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import app.calronex.row.FormRow;
import app.calronex.row.FormRowFragment;
import app.calronex.row.RowType;
import app.util.DialogHelper;

import java.io.Serializable;

/**
 * A row that contains only a switch component.
 */
public class SwitchWidget extends FormRowFragment<Boolean, Switch> {

  /**
   * The entry type for the icon.
   */
  public RowType entryType;

  /**
   * The switch.
   */
  public Switch switchView;
  /**
   * Icon to show for the left element.
   */
  public ImageView iconView;

  /**
   * Attached in onCreateView, and at once to an existing switch by setCheckedChangeListener.
   */
  public CompoundButton.OnCheckedChangeListener checkedListener;

  public static SwitchWidget newInstance(final String label, final RowType entryType) {
    final Bundle arguments = new Bundle();
    arguments.putString("widget_label", label);
    arguments.putSerializable("entry_type", entryType);
    final SwitchWidget widget = new SwitchWidget();
    widget.setArguments(arguments);
    return widget;
  }

  /**
   * Works before or after the view exists: the listener is kept for onCreateView and also applied
   * at once to a live switch.
   */
  public void setCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
    checkedListener = listener;
    if (switchView != null) {
      switchView.setOnCheckedChangeListener(listener);
    }
  }

  /**
   * The row has no validator and no default label, so it never reports a validation error of its
   * own.
   */
  @Override
  public FormRow.Validator<Boolean, Switch> getValidator() {
    return null;
  }

  @Override
  public String getDefaultLabel() {
    return null;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    final View root;

    root = inflater.inflate(R.layout.io_form_widget_switch, container, false);

    final TextView label = (TextView) root.findViewById(R.id.label);
    iconView = (ImageView) root.findViewById(R.id.left_icon);

    label.setText(getArguments().getString("widget_label"));

    // The switch is found through DialogHelper, which gets the label, the root and a text colour
    // key, rather than by a plain findViewById.
    switchView = (Switch) DialogHelper.findSwitchView(ResourceResolver.instance,
        R.string.alias_io_form_label_text_color_txt, label, root, R.id.switch_value);

    switchView.setChecked(getArguments().getBoolean("switch_activated", false));

    //Resolve Entry Type
    entryType = getArguments().getSerializable("entry_type") != null
        ? (RowType) getArguments().getSerializable("entry_type") : null;
    if (entryType != null) {
      entryType.applyActiveIcon(iconView);
    }

    // The listener is attached only after setChecked, so restoring the saved state here does not
    // fire it.
    if (checkedListener != null) {
      switchView.setOnCheckedChangeListener(checkedListener);
    }

    return root;
  }

  @Override
  public Switch getErrorView() {
    return switchView;
  }

  public void setValue(final Boolean value) {
    // The arguments are updated first, so the state is kept even before the view exists. A live
    // switch is then set too, which fires any attached listener when the state changes.
    getArguments().putBoolean("switch_activated", value);

    if (switchView != null) {
      switchView.setChecked(value);
    }
  }


  @Override
  public Boolean getTypedValue() {
    // Without a view, the stored state is returned, which is false when it was never set.
    if (switchView == null) {
      return getArguments().getBoolean("switch_activated");
    }
    return switchView.isChecked();
  }

}
