// Stand-in for the in-app billing helper library's exception (Google Play billing is not available here).
// Nothing in the stand-in fails this way; it exists for callers' catch blocks.
package com.cytedor.inapp;

public class BillingException extends Exception {
}
