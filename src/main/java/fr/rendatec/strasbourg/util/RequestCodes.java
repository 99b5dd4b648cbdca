/*
 * Maps ids to offset integers; for example, toRequestCode(3) is 515 and combineRequestCode(2, 7)
 * is 67543.
 */
package fr.rendatec.strasbourg.util;

public final class RequestCodes {

    public static int toRequestCode(int id) {
        return 512 + id;
    }

    public static int combineRequestCode(int alertType, int alertId) {
        return 1000 * alertType + 65536 + alertId;
    }

    public static int toNotificationId(int id) {
        return 80 + id;
    }

}
