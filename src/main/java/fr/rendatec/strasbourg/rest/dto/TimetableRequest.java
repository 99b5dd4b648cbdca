/*
 * Holds the codeSMS and locale pair that TimetableSearchService.list sends as form fields. Both
 * can be changed after construction.
 */
package fr.rendatec.strasbourg.rest.dto;

public class TimetableRequest {

    private String codeSMS;

    private String locale;

    public TimetableRequest(String codeSMS, String locale) {
        this.codeSMS = codeSMS;
        this.locale = locale;
    }

    public String getCodeSMS() {
        return codeSMS;
    }

    public String getLocale() {
        return locale;
    }

    public void setCodeSMS(String codeSMS) {
        this.codeSMS = codeSMS;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
