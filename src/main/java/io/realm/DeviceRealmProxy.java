package io.realm;

import fr.rendatec.strasbourg.entities.Device;
import fr.rendatec.strasbourg.entities.Line;
import fr.rendatec.strasbourg.entities.TimeSlot;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsList;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.c_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The proxy class implementing the interfaces of the model class and extending the model class to make the model
 * became a RealmObject.
 */
public class DeviceRealmProxy extends Device
    implements RealmObjectProxy, DeviceRealmProxyInterface {

    /**
     * Holds the column index of each Device field. The constructor, b, FIELD_NAMES and
     * createSchemaInfo all list the same eight fields in the same order. A field added to one must
     * be added to all, with the counts of 8 raised to match.
     */
    static final class DeviceColumnInfo extends c_2 {
        long uuidIndex;
        long enabledIndex;
        long linesIndex;
        long timeSlotsEnabledIndex;
        long timeSlotsIndex;
        long tokenIndex;
        long createdAtIndex;
        long updatedAtIndex;

        DeviceColumnInfo(OsSchemaInfo schemaInfo) {
            super(8);
            OsObjectSchemaInfo deviceInfo = schemaInfo.b("Device");
            this.uuidIndex = a("uuid", deviceInfo);
            long addColumnDetails = a("enabled", deviceInfo);
            this.enabledIndex = addColumnDetails;
            this.linesIndex = a("lines", deviceInfo);
            long addColumnDetails2 = a("timeSlotsEnabled", deviceInfo);
            this.timeSlotsEnabledIndex = addColumnDetails2;
            this.timeSlotsIndex = a("timeSlots", deviceInfo);
            this.tokenIndex = a("token", deviceInfo);
            this.createdAtIndex = a("createdAt", deviceInfo);
            this.updatedAtIndex = a("updatedAt", deviceInfo);
        }

        /**
         * Copies every column index from src to dst; a field left out here would keep a stale
         * index in dst.
         */
        @Override // io.realm.internal.c_2
        protected final void b(c_2 rawSrc, c_2 rawDst) {
            DeviceColumnInfo src = (DeviceColumnInfo) rawSrc;
            DeviceColumnInfo dst = (DeviceColumnInfo) rawDst;
            dst.uuidIndex = src.uuidIndex;
            dst.enabledIndex = src.enabledIndex;
            dst.linesIndex = src.linesIndex;
            dst.timeSlotsEnabledIndex = src.timeSlotsEnabledIndex;
            dst.timeSlotsIndex = src.timeSlotsIndex;
            dst.tokenIndex = src.tokenIndex;
            dst.createdAtIndex = src.createdAtIndex;
            dst.updatedAtIndex = src.updatedAtIndex;
        }
    }

    /**
     * Built once when the class loads and shared by all callers of getSchemaInfo.
     */
    private static final OsObjectSchemaInfo schemaInfo = createSchemaInfo();
    private static final List<String> FIELD_NAMES;
    private DeviceColumnInfo columnInfo;
    private RealmList<Line> linesList;
    private ProxyState<Device> proxyState;
    private RealmList<TimeSlot> timeSlotsList;

    static {
        ArrayList<String> fieldNames = new ArrayList<>(8);
        fieldNames.add("uuid");
        fieldNames.add("enabled");
        fieldNames.add("lines");
        fieldNames.add("timeSlotsEnabled");
        fieldNames.add("timeSlots");
        fieldNames.add("token");
        fieldNames.add("createdAt");
        fieldNames.add("updatedAt");
        // Read-only list of field names, in the schema's column order.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    DeviceRealmProxy() {
        this.proxyState.m();
    }

    /**
     * Creates a new row keyed by the source's uuid and copies every other field into it. Nested
     * lines and time slots go through their own copyOrUpdate with the caller's update flag,
     * reusing cached copies.
     */
    public static Device copy(Realm realm, Device deviceRealm, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy realmObjectProxy = cache.get(deviceRealm);
        if (realmObjectProxy != null) {
            return (Device) realmObjectProxy;
        }
        Device deviceRealm2 = (Device) realm.Z(Device.class, deviceRealm.getUuid(), false, Collections.emptyList());
        // The target is cached before its lists are copied. A nested object that refers back to
        // this device then resolves to this target instead of being copied again.
        cache.put(deviceRealm, (RealmObjectProxy) deviceRealm2);
        Device source = deviceRealm;
        Device target = deviceRealm2;
        target.setEnabled(source.getEnabled());
        RealmList<Line> lines2 = source.getLines();
        // A null source list skips this step; items keep their source order.
        if (lines2 != null) {
            RealmList<Line> lines3 = target.getLines();
            lines3.clear();
            for (int i = 0; i < lines2.size(); i++) {
                Line lineItem = lines2.get(i);
                Line cache2 = (Line) cache.get(lineItem);
                if (cache2 != null) {
                    lines3.add(cache2);
                } else {
                    lines3.add(LineRealmProxy.copyOrUpdate(realm, lineItem, update, cache));
                }
            }
        }
        target.setTimeSlotsEnabled(source.getTimeSlotsEnabled());
        RealmList<TimeSlot> timeSlots2 = source.getTimeSlots();
        if (timeSlots2 != null) {
            RealmList<TimeSlot> timeSlots3 = target.getTimeSlots();
            timeSlots3.clear();
            for (int i2 = 0; i2 < timeSlots2.size(); i2++) {
                TimeSlot timeSlotsItem = timeSlots2.get(i2);
                TimeSlot cache3 = (TimeSlot) cache.get(timeSlotsItem);
                if (cache3 != null) {
                    timeSlots3.add(cache3);
                } else {
                    timeSlots3.add(TimeSlotRealmProxy.copyOrUpdate(realm, timeSlotsItem, update, cache));
                }
            }
        }
        target.setToken(source.getToken());
        target.setCreatedAt(source.getCreatedAt());
        target.setUpdatedAt(source.getUpdatedAt());
        return deviceRealm2;
    }

    // Reuses the row with the same uuid when updating, otherwise copies the object into the realm.
    public static Device copyOrUpdate(Realm realm, Device object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.O().f() != null) {
                BaseRealm otherRealm = proxy.O().f();
                // Objects tied to a realm with a different b are refused. With the same b and an
                // equal u(), the object is returned as it is, without copying.
                if (otherRealm.b != realm.b) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                } else if (otherRealm.u().equals(realm.u())) {
                    return object;
                }
            }
        }
        BaseRealm.e_2 threadState = BaseRealm.j.get();
        // A source already handled in this call tree maps to its existing copy, which keeps shared
        // or cyclic references pointing at one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Device) cachedRealmObject;
        }
        Device realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.k0(Device.class);
            long pkColumnIndex = ((DeviceColumnInfo) realm.w().b(Device.class)).uuidIndex;
            String primaryKeyValue = object.getUuid();
            // A null uuid is looked up with a separate single-argument call. Either way, -1 means
            // no row has this key, and the object is then inserted by copy instead of updated.
            long rowIndex = primaryKeyValue == null ? table.b(pkColumnIndex) : table.c(pkColumnIndex, primaryKeyValue);
            if (rowIndex == -1) {
                canUpdate = false;
            } else {
                try {
                    // The values passed to g are read back through BaseRealm.j when the new proxy
                    // is set up, so g must run before the constructor. The call to a() sits in the
                    // finally so those values are cleared even if construction throws.
                    threadState.g(realm, table.o(rowIndex), realm.w().b(Device.class), false, Collections.emptyList());
                    realmObject = new DeviceRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    threadState.a();
                }
            }
        }
        if (canUpdate) {
            return updateInPlace(realm, realmObject, object, cache);
        }
        return copy(realm, object, update, cache);
    }

    public static DeviceColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new DeviceColumnInfo(schemaInfo);
    }

    private static OsObjectSchemaInfo createSchemaInfo() {
        // uuid is the primary key: copyOrUpdate looks rows up by it and setUuid refuses to change
        // it. The link targets "Line" and "TimeSlot" must name the tables of those classes.
        OsObjectSchemaInfo.b_2 builder = new OsObjectSchemaInfo.b_2("Device", 8, 0);
        builder.b("uuid", RealmFieldType.STRING, true, true, false);
        builder.b("enabled", RealmFieldType.BOOLEAN, false, false, false);
        builder.a("lines", RealmFieldType.LIST, "Line");
        builder.b("timeSlotsEnabled", RealmFieldType.BOOLEAN, false, false, false);
        builder.a("timeSlots", RealmFieldType.LIST, "TimeSlot");
        builder.b("token", RealmFieldType.STRING, false, false, false);
        builder.b("createdAt", RealmFieldType.DATE, false, false, false);
        builder.b("updatedAt", RealmFieldType.DATE, false, false, false);
        return builder.d();
    }

    public static OsObjectSchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    /**
     * Must match the name used in createSchemaInfo and in the DeviceColumnInfo lookup.
     */
    public static String getTableName() {
        return "Device";
    }

    /**
     * Writes every field of newObject onto the existing managed row except uuid, which is the key
     * the row was found by and cannot be changed.
     */
    static Device updateInPlace(Realm realm, Device realmObject, Device newObject, Map<RealmModel, RealmObjectProxy> cache) {
        Device realmObjectTarget = realmObject;
        Device realmObjectSource = newObject;
        realmObjectTarget.setEnabled(realmObjectSource.getEnabled());
        RealmList<Line> lines2 = realmObjectSource.getLines();
        RealmList<Line> lines3 = realmObjectTarget.getLines();
        // index is used only by the time-slot loops below. The line loops keep their own counters,
        // so index still starts at 0 there.
        int index = 0;
        // Lists of equal length are overwritten slot by slot with set; otherwise the target is
        // cleared and refilled. A null source list leaves the target empty here, whereas copy
        // skips the list when the source list is null. Example: 3 source lines onto 3 existing
        // slots gives three set calls; 2 onto 3 gives a clear and two adds.
        if (lines2 == null || lines2.size() != lines3.size()) {
            lines3.clear();
            if (lines2 != null) {
                for (int i = 0; i < lines2.size(); i++) {
                    Line lineItem = lines2.get(i);
                    Line cache2 = (Line) cache.get(lineItem);
                    if (cache2 != null) {
                        lines3.add(cache2);
                    } else {
                        // Nested lines are always copied in update mode here, regardless of the
                        // flag the outer caller passed.
                        lines3.add(LineRealmProxy.copyOrUpdate(realm, lineItem, true, cache));
                    }
                }
            }
        } else {
            int objectCount = lines2.size();
            for (int i2 = 0; i2 < objectCount; i2++) {
                Line lineItem2 = lines2.get(i2);
                Line cache3 = (Line) cache.get(lineItem2);
                if (cache3 != null) {
                    lines3.set(i2, cache3);
                } else {
                    lines3.set(i2, LineRealmProxy.copyOrUpdate(realm, lineItem2, true, cache));
                }
            }
        }
        realmObjectTarget.setTimeSlotsEnabled(realmObjectSource.getTimeSlotsEnabled());
        RealmList<TimeSlot> timeSlots = realmObjectSource.getTimeSlots();
        RealmList<TimeSlot> timeSlots2 = realmObjectTarget.getTimeSlots();
        if (timeSlots == null || timeSlots.size() != timeSlots2.size()) {
            timeSlots2.clear();
            if (timeSlots != null) {
                while (index < timeSlots.size()) {
                    TimeSlot timeSlotsItem = timeSlots.get(index);
                    TimeSlot cache4 = (TimeSlot) cache.get(timeSlotsItem);
                    if (cache4 != null) {
                        timeSlots2.add(cache4);
                    } else {
                        timeSlots2.add(TimeSlotRealmProxy.copyOrUpdate(realm, timeSlotsItem, true, cache));
                    }
                    index++;
                }
            }
        } else {
            int objectCount2 = timeSlots.size();
            while (index < objectCount2) {
                TimeSlot timeSlotsItem2 = timeSlots.get(index);
                TimeSlot cache5 = (TimeSlot) cache.get(timeSlotsItem2);
                if (cache5 != null) {
                    timeSlots2.set(index, cache5);
                } else {
                    timeSlots2.set(index, TimeSlotRealmProxy.copyOrUpdate(realm, timeSlotsItem2, true, cache));
                }
                index++;
            }
        }
        realmObjectTarget.setToken(realmObjectSource.getToken());
        realmObjectTarget.setCreatedAt(realmObjectSource.getCreatedAt());
        realmObjectTarget.setUpdatedAt(realmObjectSource.getUpdatedAt());
        return realmObject;
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public Boolean getTimeSlotsEnabled() {
        this.proxyState.f().c();
        // The column is nullable: a null cell reads as null instead of false.
        if (this.proxyState.g().w(this.columnInfo.timeSlotsEnabledIndex)) {
            return null;
        }
        return Boolean.valueOf(this.proxyState.g().m(this.columnInfo.timeSlotsEnabledIndex));
    }

    @Override // io.realm.internal.RealmObjectProxy
    public void B() {
        // Runs its setup only once; later calls keep the existing column info and state.
        if (this.proxyState == null) {
            BaseRealm.e_2 threadState = BaseRealm.j.get();
            this.columnInfo = (DeviceColumnInfo) threadState.c();
            this.proxyState = new ProxyState<>(this);
            this.proxyState.o(threadState.e());
            this.proxyState.p(threadState.f());
            this.proxyState.l(threadState.b());
            this.proxyState.n(threadState.d());
        }
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setToken(String value) {
        // In the h() branch, a false d() makes the setter a silent no-op. A null value is written
        // as a null cell in both branches.
        if (this.proxyState.h()) {
            if (!this.proxyState.d()) {
                return;
            }
            Row row = this.proxyState.g();
            if (value == null) {
                row.h().v(this.columnInfo.tokenIndex, row.F(), true);
            } else {
                row.h().w(this.columnInfo.tokenIndex, row.F(), value, true);
            }
        } else {
            this.proxyState.f().c();
            if (value == null) {
                this.proxyState.g().A(this.columnInfo.tokenIndex);
            } else {
                this.proxyState.g().f(this.columnInfo.tokenIndex, value);
            }
        }
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public String getUuid() {
        this.proxyState.f().c();
        return this.proxyState.g().I(this.columnInfo.uuidIndex);
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public Boolean getEnabled() {
        this.proxyState.f().c();
        if (this.proxyState.g().w(this.columnInfo.enabledIndex)) {
            return null;
        }
        return Boolean.valueOf(this.proxyState.g().m(this.columnInfo.enabledIndex));
    }

    @Override // io.realm.internal.RealmObjectProxy
    public ProxyState<?> O() {
        return this.proxyState;
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setTimeSlotsEnabled(Boolean value) {
        if (this.proxyState.h()) {
            if (!this.proxyState.d()) {
                return;
            }
            Row row = this.proxyState.g();
            if (value == null) {
                row.h().v(this.columnInfo.timeSlotsEnabledIndex, row.F(), true);
            } else {
                row.h().s(this.columnInfo.timeSlotsEnabledIndex, row.F(), value.booleanValue(), true);
            }
        } else {
            this.proxyState.f().c();
            if (value == null) {
                this.proxyState.g().A(this.columnInfo.timeSlotsEnabledIndex);
            } else {
                this.proxyState.g().i(this.columnInfo.timeSlotsEnabledIndex, value.booleanValue());
            }
        }
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public Date getCreatedAt() {
        this.proxyState.f().c();
        if (this.proxyState.g().w(this.columnInfo.createdAtIndex)) {
            return null;
        }
        return this.proxyState.g().u(this.columnInfo.createdAtIndex);
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setUpdatedAt(Date value) {
        if (this.proxyState.h()) {
            if (!this.proxyState.d()) {
                return;
            }
            Row row = this.proxyState.g();
            if (value == null) {
                row.h().v(this.columnInfo.updatedAtIndex, row.F(), true);
            } else {
                row.h().t(this.columnInfo.updatedAtIndex, row.F(), value, true);
            }
        } else {
            this.proxyState.f().c();
            if (value == null) {
                this.proxyState.g().A(this.columnInfo.updatedAtIndex);
            } else {
                this.proxyState.g().M(this.columnInfo.updatedAtIndex, value);
            }
        }
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setCreatedAt(Date value) {
        if (this.proxyState.h()) {
            if (!this.proxyState.d()) {
                return;
            }
            Row row = this.proxyState.g();
            if (value == null) {
                row.h().v(this.columnInfo.createdAtIndex, row.F(), true);
            } else {
                row.h().t(this.columnInfo.createdAtIndex, row.F(), value, true);
            }
        } else {
            this.proxyState.f().c();
            if (value == null) {
                this.proxyState.g().A(this.columnInfo.createdAtIndex);
            } else {
                this.proxyState.g().M(this.columnInfo.createdAtIndex, value);
            }
        }
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public Date getUpdatedAt() {
        this.proxyState.f().c();
        if (this.proxyState.g().w(this.columnInfo.updatedAtIndex)) {
            return null;
        }
        return this.proxyState.g().u(this.columnInfo.updatedAtIndex);
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public RealmList<Line> getLines() {
        this.proxyState.f().c();
        // The list wrapper is built once per proxy and reused on later calls.
        RealmList<Line> realmList = this.linesList;
        if (realmList != null) {
            return realmList;
        }
        this.linesList = new RealmList<>(Line.class, this.proxyState.g().r(this.columnInfo.linesIndex), this.proxyState.f());
        return this.linesList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || DeviceRealmProxy.class != o.getClass()) {
            return false;
        }
        DeviceRealmProxy other = (DeviceRealmProxy) o;
        // Two proxies are equal only when realm name, table name and row index all match; row
        // contents are not compared.
        String realmName = this.proxyState.f().u();
        String otherRealmName = other.proxyState.f().u();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) {
            return false;
        }
        String tableName = this.proxyState.g().h().l();
        String otherTableName = other.proxyState.g().h().l();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
            return false;
        }
        return this.proxyState.g().F() == other.proxyState.g().F();
    }

    @Override
    public int hashCode() {
        String realmName = this.proxyState.f().u();
        String tableName = this.proxyState.g().h().l();
        long rowIndex = this.proxyState.g().F();
        int result = 17;
        result = (result * 31) + (realmName != null ? realmName.hashCode() : 0);
        // Hashes the same three values that equals compares, so equal proxies hash equally. The
        // long row index is folded into an int: row 5 adds 5, row 2^32 adds 1.
        return (((result * 31) + (tableName != null ? tableName.hashCode() : 0)) * 31) + ((int) ((rowIndex >>> 32) ^ rowIndex));
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public RealmList<TimeSlot> getTimeSlots() {
        this.proxyState.f().c();
        RealmList<TimeSlot> realmList = this.timeSlotsList;
        if (realmList != null) {
            return realmList;
        }
        this.timeSlotsList = new RealmList<>(TimeSlot.class, this.proxyState.g().r(this.columnInfo.timeSlotsIndex), this.proxyState.f());
        return this.timeSlotsList;
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setLines(RealmList<Line> lines) {
        if (this.proxyState.h()) {
            if (!this.proxyState.d()) {
                return;
            }
            // When h() holds, a list whose field name is in e() is left unchanged, as are all
            // writes when d() is false.
            if (this.proxyState.e().contains("lines")) {
                return;
            }
            if (lines != null && !lines.z()) {
                Realm realm = (Realm) this.proxyState.f();
                RealmList<Line> newList = new RealmList<>();
                Iterator<Line> it = lines.iterator();
                while (it.hasNext()) {
                    Line item = it.next();
                    // Null entries and items for which f0.X is true are kept as given. Other items
                    // are replaced by realm.O(item) before linking.
                    if (item == null || f0.X(item)) {
                        newList.add(item);
                    } else {
                        newList.add(realm.O(item));
                    }
                }
                lines = newList;
            }
        }
        this.proxyState.f().c();
        OsList linkList = this.proxyState.g().r(this.columnInfo.linesIndex);
        // A null list, or one of another length, clears the stored links and then, if non-null,
        // appends each item's row index in order. Equal lengths overwrite positions in place, so a
        // list of the same size never shrinks or grows.
        if (lines == null || lines.size() != linkList.I()) {
            linkList.x();
            if (lines == null) {
                return;
            }
            int objectCount = lines.size();
            for (int i2 = 0; i2 < objectCount; i2++) {
                RealmModel linkedObject = (RealmModel) lines.get(i2);
                // c is called on each item before its row index is read and linked.
                this.proxyState.c(linkedObject);
                linkList.i(((RealmObjectProxy) linkedObject).O().g().F());
            }
            return;
        }
        int objectCount2 = lines.size();
        int i3 = 0;
        while (true) {
            int i4 = objectCount2;
            if (i3 < i4) {
                RealmModel linkedObject2 = (RealmModel) lines.get(i3);
                this.proxyState.c(linkedObject2);
                linkList.G(i3, ((RealmObjectProxy) linkedObject2).O().g().F());
                objectCount2 = i4;
                i3++;
            } else {
                return;
            }
        }
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setTimeSlots(RealmList<TimeSlot> timeSlots) {
        if (this.proxyState.h()) {
            if (!this.proxyState.d()) {
                return;
            }
            // Same rules as setLines, applied to the "timeSlots" field.
            if (this.proxyState.e().contains("timeSlots")) {
                return;
            }
            if (timeSlots != null && !timeSlots.z()) {
                Realm realm = (Realm) this.proxyState.f();
                RealmList<TimeSlot> newList = new RealmList<>();
                Iterator<TimeSlot> it = timeSlots.iterator();
                while (it.hasNext()) {
                    TimeSlot item = it.next();
                    if (item == null || f0.X(item)) {
                        newList.add(item);
                    } else {
                        newList.add(realm.O(item));
                    }
                }
                timeSlots = newList;
            }
        }
        this.proxyState.f().c();
        OsList linkList = this.proxyState.g().r(this.columnInfo.timeSlotsIndex);
        if (timeSlots == null || timeSlots.size() != linkList.I()) {
            linkList.x();
            if (timeSlots == null) {
                return;
            }
            int objectCount = timeSlots.size();
            for (int i2 = 0; i2 < objectCount; i2++) {
                RealmModel linkedObject = (RealmModel) timeSlots.get(i2);
                this.proxyState.c(linkedObject);
                linkList.i(((RealmObjectProxy) linkedObject).O().g().F());
            }
            return;
        }
        int objectCount2 = timeSlots.size();
        int i3 = 0;
        while (true) {
            int i4 = objectCount2;
            if (i3 < i4) {
                RealmModel linkedObject2 = (RealmModel) timeSlots.get(i3);
                this.proxyState.c(linkedObject2);
                linkList.G(i3, ((RealmObjectProxy) linkedObject2).O().g().F());
                objectCount2 = i4;
                i3++;
            } else {
                return;
            }
        }
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setUuid(String value) {
        // When h() holds, the call is ignored; otherwise it throws, since uuid is the primary key.
        if (this.proxyState.h()) {
            return;
        }
        this.proxyState.f().c();
        throw new RealmException("Primary key field 'uuid' cannot be changed after object was created.");
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public String getToken() {
        this.proxyState.f().c();
        return this.proxyState.g().I(this.columnInfo.tokenIndex);
    }

    @Override
    public String toString() {
        String str;
        // Lists are shown only by their size, for example "RealmList<Line>[2]", and null fields
        // are shown as "null".
        if (!f0.Y(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Device = proxy[");
        stringBuilder.append("{uuid:");
        String str2 = "null";
        stringBuilder.append(getUuid() != null ? getUuid() : str2);
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{enabled:");
        stringBuilder.append(getEnabled() != null ? getEnabled() : str2);
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lines:");
        stringBuilder.append("RealmList<Line>[");
        stringBuilder.append(getLines().size());
        stringBuilder.append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timeSlotsEnabled:");
        stringBuilder.append(getTimeSlotsEnabled() != null ? getTimeSlotsEnabled() : str2);
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timeSlots:");
        stringBuilder.append("RealmList<TimeSlot>[");
        stringBuilder.append(getTimeSlots().size());
        stringBuilder.append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{token:");
        if (getToken() != null) {
            str = getToken();
        } else {
            str = str2;
        }
        stringBuilder.append(str);
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{createdAt:");
        stringBuilder.append(getCreatedAt() != null ? getCreatedAt() : str2);
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updatedAt:");
        stringBuilder.append(getUpdatedAt() != null ? getUpdatedAt() : str2);
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setEnabled(Boolean value) {
        if (this.proxyState.h()) {
            if (!this.proxyState.d()) {
                return;
            }
            Row row = this.proxyState.g();
            if (value == null) {
                row.h().v(this.columnInfo.enabledIndex, row.F(), true);
            } else {
                row.h().s(this.columnInfo.enabledIndex, row.F(), value.booleanValue(), true);
            }
        } else {
            this.proxyState.f().c();
            if (value == null) {
                this.proxyState.g().A(this.columnInfo.enabledIndex);
            } else {
                this.proxyState.g().i(this.columnInfo.enabledIndex, value.booleanValue());
            }
        }
    }
}
