// Stand-in for the ad consent SDK (not served): the user's ad consent.
package ads.consent.core;

public enum ConsentType {
    UNKNOWN(true),
    NON_PERSONAL_CONSENT_ONLY(false),
    PERSONAL_CONSENT(false);

    private final boolean consentRequired;

    ConsentType(boolean consentRequired) {
        this.consentRequired = consentRequired;
    }

    /**
     * True while the user has not answered yet.
     */
    public boolean isConsentRequired() {
        return consentRequired;
    }
}
