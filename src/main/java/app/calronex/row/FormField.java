package app.calronex.row;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * A form row built from child components (spinners, recurrence). It publishes its lifecycle so
 * subscriptions end with it, and validates with its validators in list order.
 *
 * @param <T> The value type of this row.
 */
public abstract class FormField<T> extends Fragment implements FormRow<T, View> {

    public final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    /**
     * Run in list order by validate(); a blocking failure stops the ones after it.
     */
    public List<FormRow.Validator> validators = new LinkedList<>();
    /** Checks this row depends on (e.g. on another row's date); the same list as validators. */
    public final List<FormRow.Validator> dependencies = validators;

    public boolean doValidation = true;

    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    public final <R> LifecycleTransformer<R> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    /**
     * @return True if the row's view is on the user's screen.
     */
    public abstract boolean isDisplayed();

    /**
     * @return The view a validation error is shown on.
     */
    public View getInputView() {
        return getView();
    }

    /**
     * @return A view exposing the row's components.
     */
    public View createComponentView() {
        return getView();
    }

    /**
     * Shows or hides the whole row.
     */
    public void setVisibility(int visibility) {
        setRowVisibility(visibility);
    }

    /**
     * Sets the visibility of the row's view, once the view exists.
     */
    public void setRowVisibility(int visibility) {
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }

    public void setDoValidation(boolean doValidation) {
        this.doValidation = doValidation;
    }

    @Override
    public boolean isShown2() {
        return isDisplayed();
    }

    @Override
    public void setVisibility2(int visibility) {
        setVisibility(visibility);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean validate() {
        // Hidden rows, and rows with validation switched off, always pass.
        if (!isDisplayed() || !doValidation) {
            return true;
        }
        T value = getValue();
        boolean valid = true;
        for (FormRow.Validator validator : validators) {
            if (validator.isInvalid(value)) {
                validator.showError(getInputView());
                if (validator.isBlocking()) {
                    return false;
                }
                valid = false;
            }
        }
        return valid;
    }

    /** Whether the row is on screen (same as isDisplayed). */
    public boolean isViewShown() {
        return isDisplayed();
    }

    /** Whether the row is on screen (same as isDisplayed). */
    public boolean isRowVisible() {
        return isDisplayed();
    }

    /** Shows or hides the row (same as setVisibility). */
    public void setContentVisibility(int visibility) {
        setVisibility(visibility);
    }
}
