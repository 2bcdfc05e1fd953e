/*
 * HTTP verbs whose names become the request method string in HttpRequest.
 */
package net.jalvovia;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
