package app.sami.calls;

import androidx.fragment.app.FragmentManager;

import rx.Observable;

import api.request.params.RequestParams;

import app.core.api.model.response.ApiResponse2;

/**
 * This interface outlines how an interceptor should process relevant responses to a sami call
 * executed through the call manager. All interceptor implementations should be subscribable through
 * {@link CallInterceptor#getObservable()}.
 */
public interface CallInterceptor {

    /**
     * Method to determine whether the interceptor handles the response.
     *
     * @param fragmentManager The fragment manager of the call manager fragment
     * @param response The response to the sami call
     * @param methodId The id of the method
     * @return If the interceptor handles the response, and can be subscribed to
     * to provide the information necessary for completing an ongoing call.
     */
    boolean handles(FragmentManager fragmentManager, ApiResponse2 response, int methodId);

    /**
     * This method attaches the interceptor to the fragment manager for the purpose
     * of presenting dialogs.
     *
     * @param fragmentManager The child fragment manager of the call manager fragment
     */
    void attach(FragmentManager fragmentManager);

    /**
     * Gets the observable through which a subscriber can receive publications of
     * {@link RequestParams}.
     *
     * @return A stream of parameters emitted by the interceptor.
     */
    Observable<? extends RequestParams> getObservable();
}
