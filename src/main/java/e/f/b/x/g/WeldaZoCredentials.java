package e.f.b.x.g;

import java.io.Serializable;

/**
 * A hard token as the user enters it: its credential id (serial) and two successive one-time
 * codes, and for a registration the device id the server named.
 */
public class WeldaZoCredentials implements Serializable {

    public final String credentialId;
    public final String otp1;
    public final String otp2;
    public final String deviceId;

    public WeldaZoCredentials(Builder builder) {
        credentialId = builder.code;
        otp1 = builder.name;
        otp2 = builder.type;
        deviceId = builder.deviceId;
    }

    public static class Builder {
        String code;
        String name;
        String type;
        String deviceId;

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public WeldaZoCredentials build() {
            return new WeldaZoCredentials(this);
        }
    }
}
