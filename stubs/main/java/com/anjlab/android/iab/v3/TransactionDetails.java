// Stand-in for anjlab's in-app billing library: the details of a completed purchase, which this
// app does not read.
package com.anjlab.android.iab.v3;

/**
 * Details of one completed purchase.
 */
public class TransactionDetails {
}
