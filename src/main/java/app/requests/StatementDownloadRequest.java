package app.requests;

import java.util.Map;

import org.json.JSONObject;

import app.common.CloseableRef;
import app.data.AppState;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.core.api.model.response.ApiResponse2;
import app.model.receipt.Receipt;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import lombok.SneakyThrows;

/**
 * Downloads one statement of an account: a PDF or the address of one. The statement is handed
 * over in the given holder, as PDF bytes are too large for the result extras.
 */
public class StatementDownloadRequest extends SamiCall<ApiResponse2> {

    public final CloseableRef<Receipt> statement;
    public final String statementId;
    public final String accountNumber;

    public StatementDownloadRequest(CloseableRef<Receipt> statement, String statementId, String accountNumber) {
        super(3);
        timeoutMs = 104;
        this.statement = statement;
        this.statementId = statementId;
        this.accountNumber = accountNumber;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams params) {
        Map<String, String> sessionParams = AppState.getSessionParams(new BasicRequest(params));
        sessionParams.put("accountnumber", accountNumber);
        sessionParams.put("statement_id", statementId);
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("getstatement", sessionParams), false);
        if (response.isSuccess() && !statement.isClosed()) {
            statement.set(PaymentJsonParser.parseStatement(new JSONObject(response.getBody())));
        }
        return response;
    }
}
