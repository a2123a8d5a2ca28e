/*
 * Builds the HTTP endpoint URLs for charging and statistics uploads. Most getters pass a fixed
 * path to buildUrl, which joins the host, an optional port and the shared prefix, so all of those
 * URLs point at one server. The DTAC and AIS gateway URLs bypass buildUrl, and each can be
 * replaced whole by its own system property. Properties are read on every call, so a changed
 * property applies to the next URL built.
 */
package com.galmevex.pay;

class ServerUrls {
    private static final String serverHost = "203.0.113.10";
    private static final String pathPrefix = "/thaiCharge";
    private static final String dtacUrl = "http://pay.example/dtac";
    private static final String aisGatewayUrl = "http://ws1-carrierbill.ais.co.th/directcharging/gssoweb";
    /**
     * Default port, used when pay.server.port is absent.
     */
    private static int port = 80;

    public static String getConfigUrl() {
        return buildUrl("/charge/getConfig");
    }

    // The port is only written into the URL when it is not the default HTTP port. The system
    // properties pay.server.host and pay.server.port point the URLs at another server.
    private static String buildUrl(String path) {
        int port = Integer.getInteger("pay.server.port", ServerUrls.port);
        return "http://" + System.getProperty("pay.server.host", serverHost) + (port == 80 ? "" : ":" + port) + pathPrefix + path;
    }

    public static String getTdpUploadStatisticsUrl() {
        return buildUrl("/tdp/uploadStatistics");
    }

    public static String getAisUploadStatisticsUrl() {
        return buildUrl("/ais/uploadStatistics");
    }

    public static String getAisChargeUrl() {
        return buildUrl("/ais/getAisCharge");
    }

    public static String getDtacUploadStatisticsUrl() {
        return buildUrl("/dtac/uploadStatistics");
    }

    public static String getDtacUrl() {
        // The property replaces the entire URL, so neither the host nor the prefix from buildUrl
        // applies here.
        return System.getProperty("pay.dtac.url", dtacUrl);
    }

    public static String getDtacSmsMobileRequestUrl() {
        return buildUrl("/dtacSms/mobileRequestDirect");
    }

    public static String getDtacSmsDestinationUrl() {
        return buildUrl("/dtacSms/smsDestination");
    }

    public static String getAisGatewayUrl() {
        return System.getProperty("pay.ais.gateway.url", aisGatewayUrl);
    }

    public static String getAisMobileRequest3gUrl() {
        return buildUrl("/aisNew/mobileRequest3g");
    }

    public static String getAisMobileRequestWifiOtpUrl() {
        return buildUrl("/aisNew/mobileRequestWifiOtp");
    }

    public static String getAisMobileRequestWifiUrl() {
        return buildUrl("/aisNew/mobileRequestWifi");
    }

}
