package e.f.b.x.form;

import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.navigation.BaseFragment;
import app.weldazo.dialog.WeldaZoFormListener;
import app.resources.ResourceResolver;
import app.calronex.row.EntrySource;

import java.util.Objects;

/**
 * Contains the UI common to all pages of the Hard Token Rules credential
 * flow: a sub header, optional additional instructions and a footer with
 * the customer support number, which dials that number when tapped.
 * <p>
 * This page requires a parent fragment that implements {@link WeldaZoFormListener};
 * each page hands itself to the parent when it is resumed.
 * <p>
 * Subclasses provide the content specific to each page of the HRT Flow and
 * save and restore the state of their entries.
 */

public abstract class HrtFormPage<T> extends BaseFragment
        implements EntrySource {

    /**
     * Returning null hides the instructions view instead of showing empty text.
     */
    public abstract String getAdditionalInstructions();
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.hrt_entry,
                container, false);

        // Every color alias must resolve; requireNonNull fails at once on a missing one.
        root.setBackgroundColor(
                Objects.requireNonNull(ResourceResolver.instance.getColor2(R.string.alias_io_form_row_background_color_txt))
                        .intValue()
        );
        final TextView subHeader = root.findViewById(R.id.sub_header_txt);
        subHeader.setBackgroundColor(
                Objects.requireNonNull(ResourceResolver.instance.getColor2(R.string.alias_hrt_subheaderbackgroundcolor_txt))
                        .intValue()
        );
        subHeader.setTextColor(
                Objects.requireNonNull(ResourceResolver.instance.getColor2(R.string.alias_hrt_subheadertextcolor_txt))
                        .intValue()
        );
        subHeader.setText(getSubheader());
        TextView additionalInfo = root.findViewById(R.id.hrt_additional_instructions);

        String instructions = getAdditionalInstructions();
        if (instructions == null) {
            additionalInfo.setVisibility(View.GONE);
        } else {
            additionalInfo.setVisibility(View.VISIBLE);
            additionalInfo.setText(instructions);
        }
        TextView additionalText = root.findViewById(R.id.footer_txt);
        // The footer format must end with the number, because the bold span covers the last
        // phoneNumber.length() characters. Example: a 14-character number in a 40-character text
        // bolds characters 26 to 40.
        String fmt = Objects.requireNonNull(ResourceResolver.instance.getTextValue(R.string.alias_hrt_support_footer_txt));

        String phoneNumber = Objects.requireNonNull(ResourceResolver.instance.getTextValue(R.string.alias_hrt_support_number_txt));
        String callSupport = String.format(fmt, phoneNumber);
        SpannableStringBuilder ssb = new SpannableStringBuilder(callSupport);
        ssb.setSpan(new StyleSpan(Typeface.BOLD),
                callSupport.length() - phoneNumber.length(), callSupport.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        additionalText.setText(ssb);
        // The dial target is formatted for the US region, apart from the unformatted number shown
        // in the footer.
        String formattedNumber =
                PhoneNumberUtils.formatNumber(Objects.requireNonNull(ResourceResolver.instance.getTextValue(R.string.alias_hrt_support_number_txt)), "US");
        additionalText.setOnClickListener(new DialPhoneClickListener(this, formattedNumber));
        return root;
    }

    public abstract String getSubheader();

    public abstract String getScreenTitle();

    /**
     * Hands this page to the parent Fragment so that it can listen to the
     * events of the page.
     *
     * @throws IllegalStateException if the parent Fragment does not implement
     *                               {@link WeldaZoFormListener}.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getParentFragment() instanceof WeldaZoFormListener) {
            WeldaZoFormListener parent =
                    (WeldaZoFormListener) getParentFragment();
            // Runs on every resume, so the parent is told again each time this page comes back.
            parent.showFormPage(this);
        } else {
            throw new IllegalStateException(
                    "Parent fragment of HRT Flow pages should implement "
                            + WeldaZoFormListener.class.getSimpleName()
                            + " in order to listen to form submission events"
            );
        }
    }
    /**
     * What saveState returns is what restoreState later receives, so both must agree on the type.
     */
    public abstract T saveState();
    public abstract void restoreState(T saved);
}
