/*
 * Pairs a billing response code with a readable message built from BillingHelper.getResponseDesc.
 * Success means exactly BILLING_RESPONSE_RESULT_OK, and every other code is a failure, including
 * BillingHelper's own negative ones.
 */
package com.zalvabex.util.billing;

/**
 * Outcome of a billing operation: the store's response code (or one of BillingHelper's own
 * negative codes) and a message that names it.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // A null, empty or whitespace-only message falls back to the code's description alone.
        // Otherwise the description is appended in parentheses after the caller's text.
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
        }
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + getMessage();
    }
}
