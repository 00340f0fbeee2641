package app.sami.calls;

import android.content.Intent;
import app.crash.CrashReporter;
import android.os.Bundle;
import android.util.SparseArray;

import api.request.params.RequestParams;

import e.f.b.x.auth.AuthDialogPresenter;
import app.callback.IntentRouterImpl;
import app.callback.RequestTag;
import app.data.AppData;
import app.data.AppState;
import app.data.error.LocationException;
import app.core.api.model.response.ApiResponse2;
import app.eform.dialog2.EformDialogManager;
import app.idling.AnalyticsLogger;
import app.idling.IdlingControl;
import app.idling.IdlingResource;
import app.resources.ResourceResolver;

import com.trello.rxlifecycle.android.FragmentEvent;
import app.navigation.RxFragment;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Retained fragment that runs sami calls through {@code executeCall} and {@code getOrRunCall}.
 * Responses are first offered to the call interceptors; responses that no interceptor handles are
 * forwarded to the attached {@link CallListener}. Calls that need a session while there is none are
 * held until the host reports a back event through {@link CallHost#getBackEvents()}.
 */
public class CallManagerFragment extends RxFragment {

	/**
	 * The call host, which hides its loading state and supplies the back events.
	 */
	public WeakReference<app.sami.calls.CallHost> host;

	/**
	 * The listener which receives the start, result and finish callbacks of the calls.
	 */
	public WeakReference<app.sami.calls.CallListener> listener;

	/**
	 * Receives the request parameters that the interceptors publish once they have collected
	 * what an intercepted call needs to run again.
	 */
	public PublishSubject<RequestParams> resultSubject = PublishSubject.create();

	/**
	 * Receives the host's back events. A value of 1 runs a held call again, any other value
	 * finishes it.
	 */
	public PublishSubject<Integer> refreshSubject = PublishSubject.create();

	/**
	 * Subscriptions held while the fragment is resumed.
	 */
	public CompositeSubscription subscriptions = new CompositeSubscription();

	/**
	 * Interceptor subscriptions by call id.
	 */
	public SparseArray<Subscription> activeSubscriptions = new SparseArray<>();

	/**
	 * List of sami call interceptors to be ran before a sami call proceeds normally.
	 */
	public final List<app.sami.calls.CallInterceptor> callInterceptors = new LinkedList<>();

	/**
	 * A set of the call ids that are currently running.
	 */
	public Set<Integer> pendingCallIds = new HashSet<>();

	/**
	 * Result streams of the calls started through {@code getOrRunCall}, by call id.
	 */
	public SparseArray<Observable<? extends ApiResponse2>> cachedCalls = new SparseArray<>();

	public final RequestTag callPolicy = new IntentRouterImpl();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so onCreate runs once per instance and the
		// interceptors are added once. The pending ids, cache and subscriptions outlive the host
		// activity.
		setRetainInstance(true);

		// Setup call interceptors
		callInterceptors.add(new EformDialogManager());
		callInterceptors.add(new AuthDialogPresenter());
	}

	/**
	 * Sets the call host that manages the CallManager fragment.
	 *
	 * @param host The host of the call manager.
	 */
	public void setHost(app.sami.calls.CallHost host) {
		// Held weakly so the fragment does not keep the host alive. getHost returns null once the
		// host is collected, so every caller checks for null.
		this.host = new WeakReference<>(host);
	}

	/**
	 * Sets the listener to which the CallManagerFragment will forward all the callbacks when
	 * responding to sami calls.
	 *
	 * @param listener The listener of the call.
	 */
	public void setListener(app.sami.calls.CallListener listener) {
		this.listener = new WeakReference<>(listener);
	}

	/**
	 * Runs a call in the call manager, with added logic for interceptors. The callbacks are
	 * held through weak references.
	 *
	 * @param doubleTapToke True to run the call even if a call with the same id is pending.
	 * @param samiCall  The sami call to be ran.
	 * @param silent    True if the call will not report its start and finish to the listener.
	 * @param <TResult> The type of response that the sami call must return.
	 */
	public <TResult extends ApiResponse2> void executeCall(
			boolean doubleTapToke,
			final SamiCall<TResult> samiCall,
			final boolean silent
	) {
		// A true result from allows marks a call that needs a session. While the session is
		// inactive such a call does not run and waits for the next back event instead. Without a
		// host it is dropped, and the listener hears nothing.
		boolean isRestricted = callPolicy.allows(samiCall);
		if (!AppState.appData.session.isUsable() && isRestricted) {
			if (getCallHost() != null) {
				getCallHost().dismissLoading();
				// A back event of 1 reruns the call unsilenced, with the duplicate check on. Any
				// other value only reports onCallFinished.
				Subscriber<Integer> sub = new NoOpSubscriber<Integer>() {
					@Override public void onNext(Integer test) {
						if (test == 1) executeCall(false, samiCall, false);
						else if (getListener() != null) getListener().onCallFinished();
					}
				};
				refreshSubject.take(1).subscribe(sub);
			}
			return;
		}

		boolean pend;
		if (doubleTapToke) pend = true;
		else pend = pendingCallIds.add(samiCall.callId);
		if (pend) {
			IdlingControl.release(samiCall.callId);
			// ResponseMapper fills the response extras before CallSubscriber sees the response.
			Observable
					.fromCallable(samiCall)
					.compose(
							this.<TResult>bindUntilEvent(FragmentEvent.DESTROY)
					).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.map(new ResponseMapper<TResult>())
					.subscribe(new CallSubscriber<>(samiCall, silent));
		}
	}

	public <TResult extends ApiResponse2> void execute(boolean doubleTapToke, SamiCall<TResult> samiCall, boolean silent) {
		executeCall(doubleTapToke, samiCall, silent);
	}

	public <TResult extends ApiResponse2> void submit(boolean doubleTapToke, SamiCall<TResult> samiCall, boolean silent) {
		executeCall(doubleTapToke, samiCall, silent);
	}

	public <TResult extends ApiResponse2> void send(boolean doubleTapToke, SamiCall<TResult> samiCall, boolean silent) {
		executeCall(doubleTapToke, samiCall, silent);
	}

	public <TResult extends ApiResponse2> void performRequest(boolean doubleTapToke, SamiCall<TResult> samiCall, boolean silent) {
		executeCall(doubleTapToke, samiCall, silent);
	}

	public <TResult extends ApiResponse2> void call(boolean doubleTapToke, SamiCall<TResult> samiCall, boolean silent) {
		executeCall(doubleTapToke, samiCall, silent);
	}

	public <TResult extends ApiResponse2> void startCall(boolean doubleTapToke, SamiCall<TResult> samiCall, boolean silent) {
		executeCall(doubleTapToke, samiCall, silent);
	}

	public <TResult extends ApiResponse2> void callService(boolean doubleTapToke, SamiCall<TResult> samiCall, boolean silent) {
		executeCall(doubleTapToke, samiCall, silent);
	}

	public <TResult extends ApiResponse2> void dispatch(boolean doubleTapToke, SamiCall<TResult> samiCall, boolean silent) {
		executeCall(doubleTapToke, samiCall, silent);
	}

	public <TResult extends ApiResponse2> void sendRequest(boolean doubleTapToke, SamiCall<TResult> samiCall, boolean silent) {
		executeCall(doubleTapToke, samiCall, silent);
	}

	public <TResult extends ApiResponse2> void performCall(boolean doubleTapToke, SamiCall<TResult> samiCall, boolean silent) {
		executeCall(doubleTapToke, samiCall, silent);
	}

	public <TResult extends ApiResponse2> Observable<TResult> getOrRunCall(
			final SamiCall<TResult> samiCall,
			final boolean doubleTapToke,
			final Subject<TResult, TResult> transformer
	) {
		// A call id already in cachedCalls gets the same result stream back, so callers share one
		// running call until releaseCall clears the entry.
		if (cachedCalls.get(samiCall.callId) != null) return (Observable<TResult>) cachedCalls.get(samiCall.callId);
		final Subject<TResult, TResult> result;
		// A null transformer is replaced, so the caller always gets a non-null result stream.
		if (transformer == null) result = ReplaySubject.createWithSize(1);
		else result = transformer;

		boolean isRestricted = callPolicy.allows(samiCall);
		// This is the same session gate as executeCall, but the stream is returned uncached. A
		// back event of 1 reruns getOrRunCall with that same stream, so its subscribers receive
		// the later response.
		if (!AppState.appData.session.isUsable() && isRestricted) {
			if (getCallHost() == null) return result;
			getCallHost().dismissLoading();
			Subscriber<Integer> sub = new NoOpSubscriber<Integer>() {
				@Override public void onNext(Integer test) {
					if (test == 1) getOrRunCall(samiCall, doubleTapToke, result);
					else if (getListener() != null) getListener().onCallFinished();
				}
			};
			refreshSubject.take(1).subscribe(sub);
			return result;
		}

		// The stream is cached before the call starts, so a repeat request in the meantime reuses
		// it.
		cachedCalls.put(samiCall.callId, result);
		IdlingControl.release(samiCall.callId);
		Observable<TResult> stream = Observable
				.fromCallable(samiCall)
				.compose(
						this.<TResult>bindUntilEvent(FragmentEvent.DESTROY)
				).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.map(new ResponseMapper<TResult>());

		stream.subscribe(new app.sami.calls.CallManagerFragment.TransformingSubscriber<>(samiCall, doubleTapToke, result));

		return result;
	}

	/**
	 * Subscriber that reports the lifecycle of a sami call to the listener and offers its
	 * response to the interceptors before the listener receives it.
	 *
	 * @param <TResponse> The type of response of the call.
	 */
	public class CallSubscriber<TResponse extends ApiResponse2> extends Subscriber<TResponse> {

		/**
		 * The call that prompted the response.
		 */
		public final app.sami.calls.SamiCall<TResponse> call;

		/**
		 * Creates the call by defining the sami call and whether the subscriber is silent
		 * or not.
		 *
		 * @param samiCall  The sami call object.
		 * @param isSilent Flag to indicate whether the caller is silent or not.
		 */
		public CallSubscriber(app.sami.calls.SamiCall<TResponse> samiCall, boolean isSilent) {
			call = samiCall;
			silent = isSilent;
		}

		/**
		 * Offers the data to each interceptor. When one handles it, the call runs again with the
		 * request parameters that interceptor publishes.
		 *
		 * @param data The data to pass to the interceptors.
		 * @return True if no interceptor handled the data.
		 */
		public boolean dispatchToHandlers(ApiResponse2 data) {

			// Find a handler
			for (app.sami.calls.CallInterceptor interceptor : callInterceptors) {

				// The first interceptor that handles the response wins. Later ones are not asked,
				// and the listener does not get the response. Any earlier interceptor subscription
				// for this call id is disposed first, so only one waits per id.
				if (interceptor.handles(
								getChildFragmentManager(),
								data,
								call.callId
						)
				) {
					// If we were subscribed to the handler before, dispose of it
					if (activeSubscriptions.get(call.callId) != null)
						activeSubscriptions.get(call.callId).unsubscribe();

					// Subscribe to the interceptor and add it to subscriptions list
					activeSubscriptions.put(
							call.callId,
							resultSubject
									.filter(requestParams -> call.callId == requestParams.getMethod())
									.take(1)
									.subscribe(
											new NoOpSubscriber<RequestParams>() {
												@Override
												public void onNext(RequestParams requestParams) {
													// Only params whose getMethod equals this call id
													// get here. They replace the call's context, and the
													// call runs again with the duplicate check.
													call.context = requestParams;
													executeCall(false, call, false);
												}
											}
									)
					);
					return false;
				}
			}

			return true;
		}

		public final boolean silent;

		/**
		 * Runs when the call is subscribed: logs, refreshes app state, then reports the start with
		 * the call's timeoutMs unless silent.
		 */
		@Override
		public void onStart() {
			AnalyticsLogger.logger.logEvent(
					"sami_call_initiated",
					"interface_canonical_name",
					call.getClass().getCanonicalName()
			);
			AppState.updater.refreshState();
			if (!silent && getListener() != null)
				getListener().onCallStarted(call.callId, call.timeoutMs);
		}

		@Override
		public void onCompleted() {
			finishCall();
		}

		private void finishCall() {
			AnalyticsLogger.logger.logEvent(
					"sami_call_finalized",
					"interface_canonical_name",
					call.getClass().getCanonicalName()
			);
			// The id is released from the pending set, the cache and the idling count before
			// onCallFinished, so a call started from that callback is not skipped as pending.
			releaseCall(CallManagerFragment.this, call.callId);
			if (!silent && getListener() != null)
				getListener().onCallFinished();
		}

		/**
		 * On error the call is logged, reported and finished before the listener check, so it is
		 * released even with no listener attached. Responses built here carry code 201 and the
		 * message in EXTRA_TEXT.
		 */
		@Override
		public void onError(Throwable err) {
			AnalyticsLogger.logger.logEvent(
					"sami_call_failed",
					"interface_canonical_name",
					call.getClass().getCanonicalName()
			);
			// Report the error
			CrashReporter.report(
					(Exception) err,
					Collections.singletonMap("Exception onError ", "CallManagerFragment")
			);

			// Finish the call
			finishCall();

			// Setup the error bundle with the best possible approximation of the error message
			final Bundle bundle = new Bundle();

			// Do not proceed if there is no listener to inform
			if (getListener() == null) return;

			// A LocationException without a response only finishes the call; the listener gets no
			// onCallResult.
			if (err instanceof LocationException) {

				// Get the location exception object
				final LocationException locationError = (LocationException) err;

				// Populate the bundle with the best error message
				bundle.putString(
						Intent.EXTRA_TEXT,
						getRootCause(locationError).getMessage()
				);

				// An empty body falls back to the configured GENERAL_1 message. The listener gets
				// the server response with that message in its extras.
				if (locationError.response != null) {
					try {
						ApiResponse2 response = locationError.response;

						// If the response body is empty, show the GENERAL_1 message
						String status = response.getBody() == null || response.getBody().isEmpty() ?
								errorMessage(CallManagerFragment.this, AppData.Kind.GENERAL_1) : response.getBody();

						// Populate the bundle with the best error message
						bundle.putString(Intent.EXTRA_TEXT, status);

						// Inject bundle
						response.extras = bundle;
						getListener().onCallResult(call, response);
					} catch (Exception ignored) {
						CrashReporter.report((Exception) err, Collections.singletonMap("Exception onError ", "CallManagerFragment"));

						String status;
						// If delivering the server response fails, a new response with code 201 is
						// sent instead. reservedFlag selects the root cause text over the
						// configured message.
						if (AppState.appData.reservedFlag)
							status = getRootCause(ignored).getLocalizedMessage();
						else
							status = errorMessage(CallManagerFragment.this, AppData.Kind.GENERAL_1);

						Bundle bun = new Bundle();
						bun.putString(Intent.EXTRA_TEXT, status);

						ApiResponse2 response = new ApiResponse2();
						response.extras = bun;
						response.code = 201;

						getListener().onCallResult(call, response);
					}
				}
			} else if (err instanceof IOException) { // I/O errors get the GENERAL_2 message
				final ApiResponse2 response = new ApiResponse2();
				String status = "";

				if (!AppState.appData.reservedFlag)
					status = errorMessage(CallManagerFragment.this, AppData.Kind.GENERAL_2);
				else
					status = getRootCause(err).getLocalizedMessage();

				// Populate the bundle with the best error message
				bundle.putString(Intent.EXTRA_TEXT, status);

				response.extras = bundle;
				response.code = 201;

				getListener().onCallResult(call, response);
			} else {

				// Send a default error message to populate the toast
				final ApiResponse2 response = new ApiResponse2();
				String status = "";

				if (!AppState.appData.reservedFlag)
					status = errorMessage(CallManagerFragment.this, AppData.Kind.GENERAL_1);
				else
					status = getRootCause(err).getLocalizedMessage();

				// Populate the bundle with the best error message
				bundle.putString(Intent.EXTRA_TEXT, status);

				response.extras = bundle;
				response.code = 201;

				getListener().onCallResult(call, response);
			}
		}

		/**
		 * Follows getCause to the innermost throwable. A throwable without a cause is returned as
		 * it is.
		 */
		public final Throwable getRootCause(Throwable e) {
			Throwable t = e;
			while (t.getCause() != null) {
				t = t.getCause();
			}
			return t;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onNext(TResponse data) {
			// A postProcess failure goes to the error path, so the listener gets an error result
			// and not the data.
			if (data.needsPostProcessing()) {
				try {
					call.postProcess(data);
				} catch (Exception e) {
					onError(e);
					unsubscribe();
					return;
				}
			}

			// The listener gets the data only when no interceptor took it.
			if (dispatchToHandlers(data)) {
				if (getListener() != null) {
					getListener().onCallResult(call, data);
				}
			}
		}
	}

	/**
	 * Call subscriber that also forwards the response, completion and errors to a subject.
	 *
	 * @param <T> The type of response of the call.
	 */
	public class TransformingSubscriber<T extends ApiResponse2> extends app.sami.calls.CallManagerFragment.CallSubscriber<T> {

		public final Subject<T, T> transformer;

		public TransformingSubscriber
				(
						app.sami.calls.SamiCall<T> samiCall,
						boolean isSilent,
						Subject<T, T> proxy
				) {
			super(samiCall, isSilent);
			transformer = proxy;
		}

		/**
		 * Same as the parent, but data that no interceptor takes also goes to the transformer.
		 */
		@Override
		public void onNext(T data) {
			if (data.needsPostProcessing()) {
				try {
					call.postProcess(data);
				} catch (Exception e) {
					super.onError(e);
					transformer.onError(e);
					unsubscribe();
					return;
				}
			}

			if (dispatchToHandlers(data))
				transformer.onNext(data);
		}

		/**
		 * Completion reaches the id release and the listener first, then the transformer.
		 */
		@Override
		public void onCompleted() {
			super.onCompleted();
			transformer.onCompleted();
		}

		@Override
		public void onError(Throwable throwable) {
			super.onError(throwable);
			transformer.onError(throwable);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unsubscribe from everything
		subscriptions.unsubscribe();
		// A fresh container replaces the cleared one, so the next onResume adds to it.
		subscriptions = new CompositeSubscription();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Subscribe to listeners
		for (app.sami.calls.CallInterceptor callInterceptor : callInterceptors) {
			// Each interceptor's published params feed resultSubject, where dispatchToHandlers
			// matches them by call id. attach gives the interceptor the child fragment manager for
			// its dialogs.
			subscriptions.add(
					callInterceptor.getObservable().subscribe((Observer) resultSubject)
			);
			callInterceptor.attach(getChildFragmentManager());
		}

		// Back events feed refreshSubject, which wakes calls held by the session gate. Events that
		// arrive while paused are not forwarded.
		if (getCallHost() != null) {
			// Subscribe to nav observables
			subscriptions.add(
					getCallHost().getBackEvents().subscribe(refreshSubject)
			);
		}
	}

	/**
	 * A subscriber with empty completion and error callbacks, for subscribers built inline that
	 * only handle the emitted values.
	 *
	 * @param <T> The type of the emitted values.
	 */
	public abstract static class NoOpSubscriber<T> extends Subscriber<T> {
		@Override
		public void onError(Throwable throwable) {

		}

		@Override
		public void onCompleted() {

		}
	}

	/**
	 * Getter for host class.
	 *
	 * @return - Instance of host class
	 */
	public CallHost getCallHost() {
		return host != null ? host.get() : null;
	}

	/**
	 * Getter for listener class.
	 *
	 * @return - Instance of listener class
	 */
	public CallListener getListener() {
		return listener != null ? listener.get() : null;
	}

	/**
	 * Example: with two counted calls pending, the counter goes from 2 to 1 to 0, and at 0 the
	 * idle callback is posted after idleDelayMs. Excluded ids skip the counter. A count below 0
	 * throws.
	 */
	public static void releaseCall(final app.sami.calls.CallManagerFragment callManagerFragment, final int callId) {

		// Count the call down in the idling resource; it goes idle after a delay once none are left
		IdlingResource resource = IdlingControl.resource;
		if (!resource.isExcluded(callId)) {
			resource.pendingIds.remove(Integer.valueOf(callId));
			int count = resource.counter.decrementAndGet();
			if (count < 0) {
				throw new IllegalStateException("Counter has been corrupted! Count=" + count);
			}
			if (count == 0) {
				((IdlingResource.HandlerScheduler) resource.scheduler).handler.postDelayed(resource.idleCallback, resource.idleDelayMs);
			}
		}
		callManagerFragment.pendingCallIds.remove(callId);
		callManagerFragment.cachedCalls.remove(callId);
	}

	/**
	 * Lookup order: the text for the kind's resource id, with the stored string or the default as
	 * fallback; then the stored string; then the default.
	 */
	public static String errorMessage(final CallManagerFragment callManagerFragment, final AppData.Kind kind) {
		String errorMessage = "An Error Has Occurred";

		Integer integer = AppState.appData.intsByKey.get(kind);
		final int resId = integer != null ? integer : -1;
		if (resId != -1) {
			String fallback = AppState.appData.valsByKey.get(kind);
			String text = ResourceResolver.instance.getText(resId, fallback == null ? "An Error Has Occurred" : fallback);
			if (text != null) {
				return text;
			}
			String stored = AppState.appData.valsByKey.get(kind);
			if (stored != null) {
				errorMessage = stored;
			}
		}
		else {
			String stored = AppState.appData.valsByKey.get(kind);
			if (stored != null) {
				errorMessage = stored;
			}
		}

		return errorMessage;
	}
}
