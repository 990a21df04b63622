package com.just.agentweb;

/**
 * Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb): only its choice of how links to
 * other apps (non-web schemes) are opened. DISALLOW: never hand them to another app.
 */
public class DefaultWebClient {

    public enum OpenOtherPageWays {
        DISALLOW
    }

    private DefaultWebClient() {
    }
}
