package com.google.ads.consent;

/**
 * Stand-in for Google's consent SDK (see ConsentInformation).
 */
public enum ConsentStatus {UNKNOWN, NON_PERSONALIZED, PERSONALIZED}
