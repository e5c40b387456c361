// Stand-in for the InMobi SDK's IMErrorCode: only what this app uses (the type its failure
// callbacks receive); no network.
package com.inmobi.monetization;

/**
 * No constants: the stand-in never fails a request.
 */
public enum IMErrorCode {
}
