/*
 * Holds one logged network request: its time, kind, HTTP method, URL, parameters, response code,
 * message and duration. Each setter returns the same object, so a record can be filled in one
 * chain, and toString turns it into a single tab-separated line.
 */
package ru.valvonex.framework.model;

import android.content.ContentValues;

import ru.valvonex.framework.utils.DateUtils;

public class AppLog {
    protected long requestDate;
    protected String requestType;
    protected String httpMethod;
    protected String requestUrl;
    protected String params;
    protected int responseCode;
    protected String responseMessage;
    protected long responseTime;

    /**
     * ContentValues is Android's key/value row type; this version builds none and returns null,
     * and a subclass may override it.
     */
    public ContentValues getContentValues() {
        return null;
    }

    /**
     * Setters return this, so a record can be built as new
     * AppLog().setRequestDate(t).setRequestType(...) in one expression.
     */
    public AppLog setRequestDate(long requestDate) {
        this.requestDate = requestDate;
        return this;
    }
    public long getRequestDate() {
        return requestDate;
    }

    public AppLog setRequestType(String requestType) {
        this.requestType = requestType;
        return this;
    }
    public String getRequestType() {
        return requestType;
    }

    public AppLog setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
        return this;
    }
    public String getHttpMethod() {
        return httpMethod;
    }

    public AppLog setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }
    public String getRequestUrl() {
        return requestUrl;
    }

    public AppLog setParams(String params) {
        this.params = params;
        return this;
    }
    public String getParams() {
        return params;
    }

    public AppLog setResponseCode(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }
    public int getResponseCode() {
        return responseCode;
    }

    public AppLog setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
        return this;
    }
    public String getResponseMessage() {
        return responseMessage;
    }

    public AppLog setResponseTime(long responseTime) {
        this.responseTime = responseTime;
        return this;
    }
    public long getResponseTime() {
        return responseTime;
    }

    @Override
    public String toString() {
        // The fields appear in a fixed order separated by tabs, with the date formatted by
        // DateUtils.formatIviDate. Null strings print as "null", so every line keeps the same
        // eight columns.
        return DateUtils.formatIviDate(requestDate) + "\t"
                + requestType + "\t"
                + httpMethod + "\t"
                + requestUrl + "\t"
                + params + "\t"
                + responseCode + "\t"
                + responseMessage + "\t"
                + responseTime;
    }

    /**
     * String constants for requestType rather than an enum; BaseIviJsonRpc tags its calls with
     * LIGHT_SERVER.
     */
    public static final class RequestType {
        public static final String MAPI = "mapi";
        public static final String LIGHT_SERVER = "light_server";
        public static final String ERROR = "error";
    }
}
