package com.elvalio.itelmobiledialer.signalling;

/**
 * The dialer's account state that the account screens read: the billing server's base URL, which
 * the billing.url setting gives, and the balance and currency that registration reports.
 */
public final class SIPProvider {

    private static SIPProvider config = null;

    /**
     * Null until set; BillingRequest replaces balance after a loaded voucher.
     */
    public static String balance = null;
    public static String currencyCode = null;

    public final String billingUrl = System.getProperty("billing.url", "http://localhost:8080/");

    private SIPProvider() {
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized SIPProvider getConfig() {
        if (config == null) {
            config = new SIPProvider();
        }
        return config;
    }
}
