// Stand-in for the ad consent SDK (not served): holds the consent state; starts UNKNOWN (not asked yet).
package ads.consent.core;

public class ConsentManager {

    private static ConsentManager instance;

    private ConsentState state = new ConsentState(ConsentType.UNKNOWN);

    public static synchronized ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    public ConsentState getConsentState() {
        return state;
    }

    /**
     * Records the user's answer (a test sets it here).
     */
    public void setConsent(ConsentType consent) {
        state = new ConsentState(consent);
    }

    public static class ConsentState {

        private final ConsentType consent;

        ConsentState(ConsentType consent) {
            this.consent = consent;
        }

        public ConsentType getConsent() {
            return consent;
        }
    }
}
