package com.beldelix.adsprovider.data;

/**
 * Config entry for an interstitial placement: a Banner's location and providers, plus how often
 * it shows (frequency, a percentage) and the cooldown after a show (timeout, in ms).
 */
public class Interstitial extends Banner {
    private int frequency = 0;
    private int timeout = 0;

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
