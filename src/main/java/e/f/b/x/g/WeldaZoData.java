package e.f.b.x.g;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.request.params.RequestParams;
import app.bank.online.core.weldazo.WeldaZoMethod;

/**
 * Step-up authentication data of a call answered with code 209: the server's rules, the delivery
 * methods offered and the hard token state. Once the user is verified it is the parameters the
 * interrupted call (callType) runs again with.
 */
public class WeldaZoData implements RequestParams, Serializable {

    /** The user's hard token: its id and the invalid attempts so far. */
    public static class HardToken implements Serializable {
        public String deviceId;
        public int attempts;
    }

    public final WeldaZoRules rules;
    public final int callType;
    public final List<MethodOption> methods = new ArrayList<>();
    /** The intent the hrt calls are sent with. */
    public final String sessionId;
    public HardToken weldaZoData;
    public String initialParams;

    public WeldaZoData(WeldaZoRules rules, int callType) {
        this.rules = rules;
        this.callType = callType;
        this.sessionId = rules.intent;
        for (WeldaZoMethod method : rules.methods) {
            methods.add(new MethodOption(method.type, method.options, labelFor(method.type)));
        }
        if (rules.info != null) {
            weldaZoData = new HardToken();
            weldaZoData.deviceId = rules.info.user;
            weldaZoData.attempts = rules.info.invalidAttempts;
        }
    }

    private static String labelFor(String type) {
        switch (type) {
            case "text":
                return "Text message";
            case "email":
                return "Email";
            case "voice":
                return "Phone call";
            case "hard_token":
                return "Hard token";
            default:
                return type;
        }
    }

    /** The body the interrupted call was first sent with. */
    public void setInitialParams(Object initialParams) {
        this.initialParams = initialParams == null ? null : initialParams.toString();
    }

    /** All the attempts allowed: those used plus those left. */
    public int getMaxAttempts() {
        return rules.attemptsUsed + rules.attemptsLeft;
    }

    /** The invalid attempts after which the hard token must be registered again. */
    public int getRequiredLength() {
        return getMaxAttempts();
    }

    @Override
    public int getMethod() {
        return callType;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        if (sessionId != null) {
            params.put("hrt_intent", sessionId);
        }
        return params;
    }
}
