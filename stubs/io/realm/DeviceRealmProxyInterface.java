// Stand-in for the accessor interface Realm's annotation processor generates for Device, with the accessor
// names DeviceRealmProxy overrides: the real Realm cannot run on this JVM (Android-only native core,
// Gradle-only bytecode transformer).
package io.realm;

import fr.rendatec.strasbourg.entities.Line;
import fr.rendatec.strasbourg.entities.TimeSlot;

import java.util.Date;

public interface DeviceRealmProxyInterface {

    String getUuid();

    void setUuid(String value);

    String getToken();

    void setToken(String value);

    Boolean getEnabled();

    void setEnabled(Boolean value);

    Boolean getTimeSlotsEnabled();

    void setTimeSlotsEnabled(Boolean value);

    Date getCreatedAt();

    void setCreatedAt(Date value);

    Date getUpdatedAt();

    void setUpdatedAt(Date value);

    RealmList<Line> getLines();

    void setLines(RealmList<Line> value);

    RealmList<TimeSlot> getTimeSlots();

    void setTimeSlots(RealmList<TimeSlot> value);
}
