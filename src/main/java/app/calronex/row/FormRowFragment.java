package app.calronex.row;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.resources.ResourceResolver;

import com.dortevik.firstunited.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * The abstract row fragment to ensure consistent functionality across entry fragments
 */
public abstract class FormRowFragment<T extends Serializable, V extends View> extends Fragment implements FormRow
{

    /**
     * When this list is non-empty it replaces getValidator() entirely in validate(), and its
     * validators run in list order.
     */
    public List<Validator> validators = new LinkedList<>();

    /**
     * Only getLabel() reads this field, and a null value falls back to getDefaultLabel(). It is
     * separate from the "widget_label" argument.
     */
    public String label;

    /**
     * Setters called while no view exists only record their values into the arguments. This pushes
     * the recorded visibility and background onto the view once it exists.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if (getView() == null)
        {
            return;
        }

        if (getArguments() == null)
        {
            return;
        }

        // -12937917 is a sentinel: without a stored visibility the view is left untouched
        switch (getArguments().getInt("visibility", -12937917))
        {
            // Only the three View constants are applied. Any other stored value leaves the view's
            // visibility as inflated.
            case View.VISIBLE:
                getView().setVisibility(View.VISIBLE);
                break;
            case View.INVISIBLE:
                getView().setVisibility(View.INVISIBLE);
                break;
            case View.GONE:
                getView().setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Falls back to the resolved row background colour when none was stored. The call also
        // writes the colour back into the arguments.
        setBackgroundColor2(getArguments().getInt("background_color",
                ResourceResolver.instance.getColor2(R.string.alias_io_form_row_background_color_txt)));
    }


    /**
     * Every accessor below calls getArguments() without a null check, so an empty Bundle is
     * created here. A Bundle passed later to setArguments replaces it.
     */
    public FormRowFragment()
    {
        if (getArguments() == null)
        {
            setArguments(new Bundle());
        }
    }

    /**
     * This only writes to the arguments; getLabel() never reads this key.
     */
    public void setWidgetLabel(String label)
    {
        this.getArguments().putString("widget_label", label);
    }

    /** Shows or hides the row (same as setVisibility2). */
    public void setVisibility(int visibility)
    {
        setVisibility2(visibility);
    }

    /** Shows or hides the row (same as setVisibility2). */
    public void setRowVisibility(int visibility)
    {
        setVisibility2(visibility);
    }

    /** Shows or hides the row (same as setVisibility2). */
    public void setContentVisibility(int visibility)
    {
        setVisibility2(visibility);
    }

    /** Shows (VISIBLE) or hides (GONE) the row. */
    public void setVisible(boolean visible)
    {
        setVisibility2(visible ? View.VISIBLE : View.GONE);
    }

    /** The row's visibility (same as getVisibility2). */
    public int getVisibility()
    {
        return getVisibility2();
    }

    /** Whether the row is on screen (same as isShown2). */
    public boolean isViewShown()
    {
        return isShown2();
    }

    /** Whether the row is on screen (same as isShown2). */
    public boolean isRowVisible()
    {
        return isShown2();
    }

    /** The row's background colour (same as setBackgroundColor2). */
    public void setRowBackgroundColor(int color)
    {
        setBackgroundColor2(color);
    }

    /** Whether the row must be filled in: false leaves the row out of validation. */
    public void setRequired(boolean required)
    {
        setDoValidation(required);
    }

    /** Another name for setWidgetLabel (the row's shown label, as the subclasses apply it). */
    public void setLabel(String label)
    {
        setWidgetLabel(label);
    }

    /**
     * Returns null when no payload has been stored.
     */
    @SuppressWarnings("unchecked")
    public T getPayload()
    {
        try
        {
            return (T) this.getArguments().getSerializable("payload");
        }
        catch (ClassCastException e)
        {
            return null;
        }

    }

    /**
     * False while no view exists. View.isShown() also requires every ancestor to be visible.
     */
    @Override
    public boolean isShown2()
    {
        return this.getView() != null && this.getView().isShown();
    }

    @Override
    public void setVisibility2(int visibility)
    {
        this.getArguments().putInt("visibility", visibility);
        if (getView() != null)
        {
            this.getView().setVisibility(visibility);
        }
    }

    public void setDoValidation(boolean doValidation)
    {
        this.getArguments().putBoolean("do_validation", doValidation);
    }

    /**
     * With no view and no stored value this returns 0, which equals View.VISIBLE.
     */
    public int getVisibility2()
    {
        if (this.getView() != null)
        {
            return this.getView().getVisibility();
        }
        else
        {
            return this.getArguments().getInt("visibility");
        }
    }

    public void setPayload(T payload)
    {
        this.getArguments().putSerializable("payload", payload);
    }

    public abstract T getTypedValue();

    /**
     * The cast is unchecked. At runtime only T's bound, Serializable, is enforced, so a
     * Serializable of another type still reaches setValue(T).
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setValue(Object data)
    {
        setValue((T) data);
    }


    public abstract void setValue(T value);

    @Override
    public Object getValue()
    {
        return getTypedValue();
    }


    public String getLabel()
    {
        if (label == null)
        {
            return getDefaultLabel();
        }

        return label;
    }

    /**
     * The setter method for background color
     *
     * @param color The color value.
     */
    public void setBackgroundColor2(int color)
    {
        // Recorded first so onStart() can restore the colour when the view is recreated.
        this.getArguments().putInt("background_color", color);

        if (getView() != null)
        {
            getView().setBackgroundColor(color);
        }
    }


    /**
     * The method to hide the separator.
     */
    public void hideSeparator()
    {
        // Nothing is recorded in the arguments. Before the view exists this does nothing, and a
        // recreated view is not hidden again.
        if (getView() == null)
        {
            return;
        }

        final View separator = getView().findViewById(R.id.l_separator);
        if (separator != null)
        {
            separator.setVisibility(View.GONE);
        }
    }

    /**
     * The method to hide the left icon.
     */
    public void hideLeftIcon()
    {
        // Like hideSeparator(), this has no effect without a view and is not reapplied to a
        // recreated view.
        if (getView() == null)
        {
            return;
        }

        final View leftIcon = getView().findViewById(R.id.left_icon);
        if (leftIcon != null)
        {
            leftIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The method to do individual cell validation.
     */
    @Override
    public boolean validate()
    {
        // Hidden rows, and rows whose "do_validation" is false, always pass. Validation stays on
        // unless it is explicitly disabled.
        if (!isShown2() || !getArguments().getBoolean("do_validation", true))
        {
            return true;
        }

        T value = getTypedValue();
        V errorView = getErrorView();
        Validator<T, V> validator = getValidator();
        // The single validator from getValidator() is consulted only when the validators list is
        // empty. With neither, the row is valid.
        boolean valid = true;
        // select which validation method to use
        if (validators.isEmpty() && validator != null)
        {
            if (validator.isInvalid(value))
            {
                validator.showError(errorView);

                //May return early if it is a blocking error, never for warnings!
                if (validator.isBlocking())
                {
                    return false;
                }
                else
                {
                    valid = false;
                }
            }
        }
        else
        {
            // Validators after a blocking failure never run. Any non-blocking failure before it
            // has already shown its error.
            for (Validator validator2 : this.validators)
            {
                if (validator2.isInvalid(value))
                {
                    validator2.showError(errorView);

                    //May return early if it is a blocking error, never for warnings!
                    if (validator2.isBlocking())
                    {
                        return false;
                    }
                    else
                    {
                        valid = false;
                    }
                }
            }
        }

        return valid;
    }

    /**
     * @return The default label
     */
    public abstract String getDefaultLabel();

    /**
     * @return The Validator to be used by this row
     */
    public abstract Validator<T, V> getValidator();

    /**
     * @return The desired view to attach a validation error to
     */
    public abstract V getErrorView();
}
