/* Stand-in for AgentWeb's DefaultWebClient: only the ways of opening other apps' pages. */
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        DIRECT, ASK, DISALLOW
    }
}
