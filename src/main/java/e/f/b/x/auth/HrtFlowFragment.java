package e.f.b.x.auth;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dortevik.firstunited.R;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.trello.rxlifecycle.android.FragmentEvent;

import e.f.b.x.form.CodeEntryFormPage;
import e.f.b.x.form.EmailCodeEntryPage;
import e.f.b.x.form.TextCodeEntryPage;
import e.f.b.x.form.VoiceCodeEntryPage;
import e.f.b.x.form.WeldaZoEntryPage;
import e.f.b.x.form.WeldaZoLockedPage;
import e.f.b.x.form.WeldaZoMaxAttemptsPage;
import e.f.b.x.form.HrtFormPage;
import e.f.b.x.g.MethodChoice;
import e.f.b.x.g.WeldaZoData;
import e.f.b.x.g.WeldaZoRules;

import java.util.Stack;

/**
 * A retained {@link Fragment} that shows the pages of the Hard Token Rules
 * flow one at a time in its fragment container.  Pages that are replaced
 * can be kept on a stack together with their saved state.
 */

public class HrtFlowFragment extends Fragment {
    /**
     * Each entry pairs a replaced page with the state it saved, so restorePage can refill a page
     * later.
     */
    public final Stack<Pair<HrtFormPage, ?>> pageStack =
            new Stack<>();
    /**
     * Must be set before showPage is called, which uses it without a null check.
     */
    public FragmentManager fragmentManager;
    public CodeEntryFormPage submitPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so pageStack and fragmentManager survive a rotation.
        setRetainInstance(true);

    }

    /**
     * Shows the page matching the given Hard Token Rules: the locked page when
     * no attempts are left and the token is locked, the page for too many
     * attempts when the used attempts reach the maximum, and the code entry
     * page otherwise or when the current credential was invalid.
     *
     * @param data                     the hard token data sent by the server
     * @param currentCredentialInvalid whether the entry page should be shown
     *                                 regardless of the attempt counts
     */
    public void routeToTokenPage(WeldaZoData data, boolean currentCredentialInvalid) {
        final HrtFormPage destination;
        final WeldaZoRules rules = data.rules;
        // Missing rules are treated as a server error, not as a routing case.
        if (rules == null) {
            throw new IllegalStateException("No hard token data provided by server");
        }
        // A true currentCredentialInvalid always leads to the entry page, whatever the counts. The
        // locked page needs both no attempts left and the locked flag; the flag alone falls
        // through to the later checks.
        if (rules.attemptsLeft < 1 && rules.locked &&
                !currentCredentialInvalid) {
            destination = new WeldaZoLockedPage();
            showPage(destination, true);
        } else if ((rules.attemptsUsed >= data.getMaxAttempts()) && !currentCredentialInvalid) {
            destination =  new WeldaZoMaxAttemptsPage();
            showPage(destination, true);
        } else {
            destination = new WeldaZoEntryPage();
            showPage(destination, true);
        }
    }

    /**
     * Replaces the page currently shown with the given one, sliding it in
     * when a page is already shown.  The first page is added without an
     * animation.
     *
     * @param nextPage   the new page which should replace whatever is
     *                   currently shown
     * @param addToStack whether the current page and its saved state
     *                   should be pushed onto the page stack
     */

    public final void showPage(HrtFormPage nextPage,
                               boolean addToStack) {
        // Every page is added under "current_form_page", so this tag always names the page on
        // screen.
        final HrtFormPage currentPage = (HrtFormPage) fragmentManager
                .findFragmentByTag("current_form_page");
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentPage != null) {
            transaction.setCustomAnimations(R.anim.activity_slide_left_in,
                    R.anim.activity_slide_left_out);
            transaction.replace(R.id.fragment_container, nextPage,
                    "current_form_page");
            // Only a page that was already shown is pushed; the first page never reaches the
            // stack.
            if (addToStack){
                //noinspection unchecked
                pageStack.add(new Pair(currentPage, currentPage.saveState()));
            }
        } else {
            transaction.add(R.id.fragment_container, nextPage,
                    "current_form_page");
        }
        transaction.commit();
    }
    /**
     * Builds the code entry page for the chosen method and target. It is shown once the server
     * has sent the code (call 1374).
     */
    public void prepareCodeEntryPage(MethodChoice choice) {
        final CodeEntryFormPage page;
        final String targetKey;
        switch (choice.method.method.id) {
            case "email":
                page = new EmailCodeEntryPage();
                targetKey = "email_target";
                break;
            case "voice":
                page = new VoiceCodeEntryPage();
                targetKey = "voice_target";
                break;
            default:
                page = new TextCodeEntryPage();
                targetKey = "text_target";
                break;
        }
        Bundle arguments = new Bundle();
        arguments.putString(targetKey, choice.option);
        page.setArguments(arguments);
        submitPage = page;
    }

    /**
     * Shows the page below the current one again, refilled with its saved state. Returns false
     * when no page is stacked.
     */
    public boolean pop() {
        if (pageStack.isEmpty()) {
            return false;
        }
        Pair<HrtFormPage, ?> saved = pageStack.pop();
        showPage(saved.first, false);
        fragmentManager.executePendingTransactions();
        restorePage(saved.first, saved);
        return true;
    }

    public static Boolean isResume(FragmentEvent lifecycleEvent) {
        return lifecycleEvent == FragmentEvent.RESUME;
    }
    /**
     * saved is expected to be a pageStack entry; its stored state is handed to the page's
     * restoreState.
     */
    public static void restorePage(HrtFormPage page,
                                Pair saved) {
        page.restoreState(saved.second);
    }
}
