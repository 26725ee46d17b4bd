/*
 * Holds the JSON "Errors" member, which Gson parses as a single Indent, not a list.
 */
package com.talnemex.tele2.models.app;

import com.google.gson.annotations.SerializedName;

public class IndentError {
    @SerializedName("Errors")
    private Indent error;

    public Indent getError() {
        return error;
    }

    public void setError(Indent error) {
        this.error = error;
    }
}
