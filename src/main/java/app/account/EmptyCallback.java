/*
 * A no-op Callback for callers that need neither the result nor any cleanup.
 */
package app.account;

import app.core.api.model.response.ApiResponse2;

/**
 * Callback that ignores the result.
 */
public class EmptyCallback implements Callback<ApiResponse2> {
  @Override
  public void onResult( ApiResponse2 result ) {}

  @Override
  public void onFinish() {}
}
