/* Stand-in for NoHttp (com.yolanda.nohttp), which is not served: only the members this app calls. */
package com.yolanda.nohttp;

public enum RequestMethod {
    GET, POST
}
