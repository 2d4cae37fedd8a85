// Stand-in for the in-app billing helper library's result type (Google Play billing is not available here).
// Response codes follow Play's: 0 OK, 1 user canceled, 6 error, 7 item already owned, 8 item not owned.
package com.cytedor.inapp;

public class BillingResult {
    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }
    public String getMessage() { return message; }
    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return response != 0; }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
