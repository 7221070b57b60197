/*
 * Stand-in for the Facebook SDK 3.x Response: the reply to a Graph API Request. The callers read
 * nothing from it, so it carries nothing.
 */
package com.facebook;

public class Response {
}
