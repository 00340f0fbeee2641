package app.idling.crypto;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * The RSA paddings the app uses: OAEP for keys in the Android key store, PKCS#1 for data sent
 * to the server.
 */
public enum CipherPadding {
    LOCAL_STORAGE("OAEPPadding", new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1,
            PSource.PSpecified.DEFAULT)),
    SAMI("PKCS1Padding", null);

    public final String paddingName;
    public final AlgorithmParameterSpec parameterSpec;

    CipherPadding(String paddingName, AlgorithmParameterSpec parameterSpec) {
        this.paddingName = paddingName;
        this.parameterSpec = parameterSpec;
    }
}
