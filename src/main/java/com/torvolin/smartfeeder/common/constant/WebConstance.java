/*
 * Page addresses for the privacy policy and the user agreement, both served from the same host.
 */
package com.torvolin.smartfeeder.common.constant;

public final class WebConstance {
    public static final String URL_PRIVACY = "http://api.vendor.example:8086/privacy.html";
    public static final String URL_AGREEMENT = "http://api.vendor.example:8086/terms.html";
}
