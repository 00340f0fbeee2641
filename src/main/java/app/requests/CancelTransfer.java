/*
 * Cancels an existing account-to-account transfer by posting its id with the session parameters to
 * "a2acanceltransfer". A successful response is passed to TransferRequest.handleSuccess before it
 * is returned.
 */
package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse;
import core.model.transfers.Transfer;
import api.request.TransferRequest;
import api.request.params.RequestParams;

import java.util.Map;

/**
 * This service cancels a transfer that has been made.
 */
public class CancelTransfer extends SamiCall<ApiResponse> {

    public final Transfer transfer;

    public CancelTransfer(Transfer transfer) {

        super(5);

        timeoutMs = 102;

        this.transfer = transfer;
    }

    @Override
    public ApiResponse buildResult(RequestParams params) {

        final TransferRequest request = new TransferRequest(params);

        final Map<String, String> requestParams = AppState.getSessionParams(request);

        // Only the transfer id is added to the session parameters; a null id is put as a null
        // value.
        requestParams.put("transfer_id", transfer.id);

        final ApiResponse response = TransferRequest.post("a2acanceltransfer", requestParams);

        // Failed responses skip handleSuccess and are returned as they are, so the caller can read
        // the error.
        if (response.isSuccessful()) {

            TransferRequest.handleSuccess(response);
        }

        return response;
    }
}
