/*
 * Outcome of a schedule update. isFailure covers the network, parsing and unknown-stop errors, and
 * isUsable is true for every value except SERVICE_UPDATING.
 */
package fr.rendatec.strasbourg.services;

public enum ServiceStatus {
    SERVICE_OK,
    SERVICE_NO_RESULTS,
    SERVICE_NETWORK_ERROR,
    SERVICE_PARSING_ERROR,
    SERVICE_UPDATING,
    SERVICE_STOP_CODE_UNKNOWN;

    public boolean isFailure() {
        return this == SERVICE_NETWORK_ERROR || this == SERVICE_PARSING_ERROR || this == SERVICE_STOP_CODE_UNKNOWN;
    }

    public boolean isUsable() {
        return this == SERVICE_OK || this == SERVICE_NO_RESULTS || isFailure();
    }
}
