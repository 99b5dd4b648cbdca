/*
 * Describes one timetable sheet as it appears inside TimetableResponse, with every field wrapped
 * in a TimetableStringValue. Apart from plain getters and setters, it derives a local PDF file
 * name from its url. The name is a hex MD5 digest, so the same url always gives the same name and
 * different urls almost always give different ones.
 */
package fr.rendatec.strasbourg.rest.dto;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import timber.log.Timber;

public class TimetableItem implements Serializable {

    private TimetableStringValue codeArret;
    private TimetableStringValue dateDebutValidite;
    private TimetableStringValue dateFinValidite;
    private TimetableStringValue libelleDestination;
    private TimetableStringValue libellePeriode;
    private TimetableStringValue ligne;
    private TimetableStringValue typePeriode;
    private TimetableStringValue url;

    /**
     * Requires url and its value to be set; otherwise a NullPointerException is thrown. The bytes
     * use the platform default charset, which on Android is UTF-8.
     */
    public String buildFilename() {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(url.getValue().getBytes());
            // Signum 1 reads the 16 digest bytes as a positive number. toString(16) drops leading
            // zeros, so a digest starting with byte 0x0a gives a name beginning with "a", and the
            // name can be shorter than 32 hex digits.
            return new BigInteger(1, digest.digest()).toString(16) + ".pdf";
        } catch (NoSuchAlgorithmException e) {
            Timber.e(e, "Digest MD5 indispo !");
            // A fixed fallback, shared by every item whenever MD5 is unavailable, so their files
            // would overwrite one another.
            return "toto.pdf";
        }
    }

    public TimetableStringValue getCodeArret() {
        return codeArret;
    }

    public TimetableStringValue getDateDebutValidite() {
        return dateDebutValidite;
    }

    public TimetableStringValue getDateFinValidite() {
        return dateFinValidite;
    }

    public TimetableStringValue getLibelleDestination() {
        return libelleDestination;
    }

    public TimetableStringValue getLibellePeriode() {
        return libellePeriode;
    }

    public TimetableStringValue getLigne() {
        return ligne;
    }

    public TimetableStringValue getTypePeriode() {
        return typePeriode;
    }

    public TimetableStringValue getUrl() {
        return url;
    }

    public void setCodeArret(TimetableStringValue codeArret) {
        this.codeArret = codeArret;
    }

    public void setDateDebutValidite(TimetableStringValue dateDebutValidite) {
        this.dateDebutValidite = dateDebutValidite;
    }

    public void setDateFinValidite(TimetableStringValue dateFinValidite) {
        this.dateFinValidite = dateFinValidite;
    }

    public void setLibelleDestination(TimetableStringValue libelleDestination) {
        this.libelleDestination = libelleDestination;
    }

    public void setLibellePeriode(TimetableStringValue libellePeriode) {
        this.libellePeriode = libellePeriode;
    }

    public void setLigne(TimetableStringValue ligne) {
        this.ligne = ligne;
    }

    public void setTypePeriode(TimetableStringValue typePeriode) {
        this.typePeriode = typePeriode;
    }

    public void setUrl(TimetableStringValue url) {
        this.url = url;
    }
}
