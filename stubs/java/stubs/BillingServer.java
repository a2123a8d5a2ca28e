// Stand-in for the outside carrier-billing servers (the billing server behind ServerUrls, the AIS
// passkey gateway and the DTAC number lookup), run on this machine. It checks each signed request's
// "encrypt" against its other parameters, hands out passkeys, tsIds and OTPs of its own, and answers
// a charge request "unpaid" until allowCharge(true) is called. Start: java -cp target/classes
// stubs.BillingServer [port], then run the app with the system properties it prints.
package stubs;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BillingServer extends StubServer {
    private final Random random = new Random();
    private final Map<String, String> passKeys = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> otpNumbers = new HashMap<>();
    private String subscriber = "66812345678";
    private boolean charging;

    public BillingServer(int port) throws IOException {
        super(port);
    }

    /** The subscriber's number as the network knows it; null makes the DTAC lookup fail. */
    public synchronized void setSubscriber(String msisdn) {
        subscriber = msisdn;
    }

    public synchronized void allowCharge(boolean allow) {
        charging = allow;
    }

    /** The OTP last sent to the number, as its owner would read it in the SMS. */
    public synchronized String otpFor(String msisdn) {
        return otps.get(msisdn);
    }

    /** The system properties that point the app's ServerUrls at this server. */
    public String[][] properties() {
        String base = "http://127.0.0.1:" + getPort();
        return new String[][] {{"pay.server.host", "127.0.0.1"}, {"pay.server.port", "" + getPort()},
            {"pay.dtac.url", base + "/dtac"}, {"pay.ais.gateway.url", base + "/gsso"}};
    }

    @Override
    protected String answer(String path, Map<String, String> p, String body) {
        switch (path) {
            case "/dtac":
                return subscriber;
            case "/gsso":
                String tsId = newId(12);
                String passKey = newId(8);
                passKeys.put(tsId, passKey);
                return "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                    + "<ns2:generatePasskeyResponse xmlns:ns2=\"http://ws.sso.gsso/\"><return>"
                    + "<code>0</code><description>Success</description><isSuccess>true</isSuccess>"
                    + "<orderRef>" + subscriber + "</orderRef><transactionID>" + tsId + "</transactionID>"
                    + "<passKey>" + passKey + "</passKey></return></ns2:generatePasskeyResponse></S:Body></S:Envelope>";
            case "/thaiCharge/dtacSms/smsDestination":
                return "{\"msisdn\":\"4200" + p.get("price") + "\",\"price\":" + p.get("price") + "}";
            case "/thaiCharge/dtacSms/mobileRequestDirect":
                if (!signed(p, "referenceId", "transactionId", "msisdn", "deviceId", "smsId")) {
                    return "bad signature";
                }
                return charge();
            case "/thaiCharge/aisNew/mobileRequestWifiOtp":
                if (!signed(p, "msisdn", "deviceId")) {
                    return "bad signature";
                }
                String otpTsId = newId(12);
                otps.put(p.get("msisdn"), String.format("%04d", random.nextInt(10000)));
                otpNumbers.put(otpTsId, p.get("msisdn"));
                return "{\"tsId\":\"" + otpTsId + "\"}";
            case "/thaiCharge/aisNew/mobileRequestWifi":
                if (!signed(p, "msisdn", "tsId", "otpPwd", "referenceId", "transactionId", "deviceId", "smsId")) {
                    return "bad signature";
                }
                boolean otpOk = p.get("msisdn").equals(otpNumbers.get(p.get("tsId")))
                    && p.get("otpPwd").equals(otps.get(p.get("msisdn")));
                return otpOk ? charge() : "wrong otp";
            case "/thaiCharge/aisNew/mobileRequest3g":
                if (!signed(p, "msisdn", "tsId", "passKey", "transactionId", "referenceId", "deviceId", "smsId")) {
                    return "bad signature";
                }
                return p.get("passKey").equals(passKeys.get(p.get("tsId"))) ? charge() : "wrong passkey";
            default:
                return null;
        }
    }

    private String charge() {
        return charging ? "true" : "unpaid";
    }

    private String newId(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** encrypt must be the MD5 hex of the named parameters, each followed by "|". */
    private static boolean signed(Map<String, String> p, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(p.get(name)).append("|");
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5)).equals(p.get("encrypt"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        BillingServer server = new BillingServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (String[] property : server.properties()) {
            System.out.println("-D" + property[0] + "=" + property[1]);
        }
    }
}
