/*
 * RowType gives each kind of form row a pair of icon values, one for the active state and one for
 * the inactive state. Each value is either a resource alias or one of the markers 0 (invisible)
 * and 1 (gone). applyActiveIcon and applyInactiveIcon read the matching field. For a marker they
 * change the ImageView's visibility, and for any other value they load that alias as an image.
 */
package app.calronex.row;

import android.view.View;
import android.widget.ImageView;

import app.image.ImageLoader;

import com.dortevik.firstunited.R;

/**
 * This class represents the types of rows that are used throughout the IO Forms.
 */
public enum RowType
{
    /**
     * With both values at 0, a BLANK row's icon view becomes INVISIBLE, so it still takes up its
     * space in the row's layout.
     */
    BLANK(0, 0),
    PHONE(R.string.alias_io_form_phone_row_active, R.string.alias_io_form_phone_row_inactive),
    SPINNER_GENERIC(R.string.alias_io_form_selection_row_active, R.string.alias_io_form_selection_row_inactive),
    ROUTING(R.string.alias_io_form_routing_row_active, R.string.alias_io_form_routing_row_inactive),
    PASSWORD(R.string.alias_io_form_password_row_active, R.string.alias_io_form_password_row_inactive),
    NOTE(R.string.alias_io_form_note_row_active, R.string.alias_io_form_note_row_inactive),
    PAYMENT_METHOD(R.string.alias_io_form_method_row_active, R.string.alias_io_form_method_row_inactive),
    IMAGE_CAPTURE(R.string.alias_io_form_image_capture_row_active, R.string.alias_io_form_image_capture_row_inactive),
    IMAGE_UPLOAD(R.string.alias_io_form_image_upload_row_active, R.string.alias_io_form_image_upload_row_inactive),
    FROM_ACCOUNT(R.string.alias_io_form_account_row_active, R.string.alias_io_form_account_row_inactive),
    TO_ACCOUNT(R.string.alias_calronex_toaccountactiveicon_img, R.string.alias_calronex_toaccountinactiveicon_img),
    EMAIL(R.string.alias_io_form_mail_row_active, R.string.alias_io_form_mail_row_inactive),
    DATE(R.string.alias_io_form_date_row_active, R.string.alias_io_form_date_row_inactive),
    PAYEE(R.string.alias_io_form_payee_row_active, R.string.alias_io_form_payee_row_inactive),
    BUSINESS(R.string.alias_io_form_businesspayee_row_active, R.string.alias_io_form_businesspayee_row_inactive),
    NUMBER_GENERIC(R.string.alias_io_form_number_row_active, R.string.alias_io_form_number_row_inactive),
    ZIP(R.string.alias_io_form_zip_row_active, R.string.alias_io_form_zip_row_inactive),
    ADDRESS(R.string.alias_io_form_address_row_active, R.string.alias_io_form_address_row_inactive),
    CREDIT_DEBIT(R.string.alias_io_form_debit_credit_row_active, R.string.alias_io_form_debit_credit_row_inactive),
    CURRENCY(R.string.alias_io_form_currency_row_active, R.string.alias_io_form_currency_row_inactive),
    RECURRENCE(R.string.alias_io_form_recurrence_row_active, R.string.alias_io_form_recurrence_row_inactive),
    /**
     * With both values at 1, the icon is set to GONE, so the row's layout gives it no space at
     * all.
     */
    NONE(1, 1);                     // explicit gone

    /**
     * Any value of 0 or 1 is read as a marker and never loaded, so a resource alias with either of
     * those values could not be shown as an icon.
     */
    public int activeIcon;   // Resources alias, or 0 (invisible) / 1 (gone)
    public int inactiveIcon; // Resources alias, or 0 (invisible) / 1 (gone)

    RowType(int activeIcon, int inactiveIcon)
    {
        this.activeIcon = activeIcon;
        this.inactiveIcon = inactiveIcon;
    }

    public void applyActiveIcon(ImageView target)
    {
        // Only the marker cases touch visibility. The loading branch leaves the view's current
        // visibility as it is.
        switch (activeIcon)
        {
            // stays gone
            case 1:
                target.setVisibility(View.GONE);
                break;
            case 0:
                target.setVisibility(View.INVISIBLE);
                break;
            default:
                // Each call makes its own ImageLoader, and no loader is kept between calls.
                ImageLoader loader = new ImageLoader();
                loader.loadImage(target, activeIcon);
                break;
        }
    }

    public void applyInactiveIcon(ImageView target)
    {
        // Works the same way as applyActiveIcon, but reads inactiveIcon, so one row type can give
        // different results in its two states.
        switch (inactiveIcon)
        {
            // stays gone
            case 1:
                target.setVisibility(View.GONE);
                break;
            case 0:
                target.setVisibility(View.INVISIBLE);
                break;
            default:
                ImageLoader loader = new ImageLoader();
                loader.loadImage(target, inactiveIcon);
                break;
        }
    }
}
