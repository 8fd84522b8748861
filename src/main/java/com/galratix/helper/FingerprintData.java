/*
 * Serializable holder that pairs a finger identifier with its template bytes and an image score.
 */
package com.galratix.helper;

import java.io.Serializable;

public class FingerprintData implements Serializable {
    /* FingerprintIdentfier */
    public int fingerID;
    /* Fingerprint Template */
    public byte[] fingerprintData;
    /* Image score */
    public int fingerprintImageScore;
}
