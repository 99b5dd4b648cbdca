/*
 * Reply of the timetable search. It holds an error string and a two-level map of string keys whose
 * inner values are TimetableItem entries.
 */
package fr.rendatec.strasbourg.rest.dto;

import java.util.Map;

public class TimetableResponse {

    private String error;

    private Map<String, Map<String, TimetableItem>> fichesHoraires;

    public String getError() {
        return error;
    }

    public Map<String, Map<String, TimetableItem>> getFichesHoraires() {
        return fichesHoraires;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFichesHoraires(Map<String, Map<String, TimetableItem>> fichesHoraires) {
        this.fichesHoraires = fichesHoraires;
    }
}
