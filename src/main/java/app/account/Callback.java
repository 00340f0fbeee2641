package app.account;

import app.core.api.model.response.ApiResponse2;

/**
 * Callback for background tasks.
 */
public interface Callback<T extends ApiResponse2> {

  /**
   * Gets the result of the async call.
   *
   * @param result a result.
   */
  void onResult( T result );

  /** Performs cleanup when the call has finished. */
  void onFinish();
}
