/*
 * Maps the Device model onto rows of a Realm table named "Device", with each field read from or
 * written to a column found through DeviceColumnInfo. copyOrUpdate is the entry point. It returns
 * an object already managed by the same realm on the same thread unchanged. When update is true
 * and a row with the same uuid exists, it writes the fields onto that row through updateInPlace;
 * otherwise copy creates a new row. Both share a cache map from source objects to proxies, which
 * is passed into the Line and TimeSlot proxies so each source is copied once. Setters take a
 * separate path while the proxy is under construction, ruled by the acceptDefaultValue and
 * excludeFields values that realm$injectObjectContext reads from BaseRealm.objectContext.
 */
package io.realm;

import fr.rendatec.strasbourg.entities.Device;
import fr.rendatec.strasbourg.entities.Line;
import fr.rendatec.strasbourg.entities.TimeSlot;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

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
     * Holds the column index of each Device field. The constructor, copy, FIELD_NAMES and
     * createSchemaInfo all list the same eight fields in the same order. A field added to one must
     * be added to all, with the counts of 8 raised to match.
     */
    static final class DeviceColumnInfo extends ColumnInfo {
        /**
         * Each field holds the column index that addColumnDetails returned for the field name of
         * the same name in the "Device" object schema.
         */
        long uuidIndex;
        long enabledIndex;
        long linesIndex;
        long timeSlotsEnabledIndex;
        long timeSlotsIndex;
        long tokenIndex;
        long createdAtIndex;
        long updatedAtIndex;

        /**
         * Looks up the "Device" object schema once and records the column index of each of the
         * eight fields; super(8) gives the base class room for eight columns.
         */
        DeviceColumnInfo(OsSchemaInfo schemaInfo) {
            super(8);
            OsObjectSchemaInfo deviceInfo = schemaInfo.getObjectSchemaInfo("Device");
            this.uuidIndex = addColumnDetails("uuid", deviceInfo);
            this.enabledIndex = addColumnDetails("enabled", deviceInfo);
            this.linesIndex = addColumnDetails("lines", deviceInfo);
            this.timeSlotsEnabledIndex = addColumnDetails("timeSlotsEnabled", deviceInfo);
            this.timeSlotsIndex = addColumnDetails("timeSlots", deviceInfo);
            this.tokenIndex = addColumnDetails("token", deviceInfo);
            this.createdAtIndex = addColumnDetails("createdAt", deviceInfo);
            this.updatedAtIndex = addColumnDetails("updatedAt", deviceInfo);
        }

        @Override // io.realm.internal.ColumnInfo
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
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
     * Built once when the class loads and shared by every instance; getSchemaInfo hands out this
     * same object.
     */
    private static final OsObjectSchemaInfo schemaInfo = createSchemaInfo();
    private static final List<String> FIELD_NAMES;
    /**
     * columnInfo and proxyState are assigned only in realm$injectObjectContext, and stay null
     * until it runs.
     */
    private DeviceColumnInfo columnInfo;
    /**
     * The wrapper is created lazily by getLines and kept so later calls return the same RealmList;
     * timeSlotsList works the same way for getTimeSlots.
     */
    private RealmList<Line> linesList;
    private ProxyState<Device> proxyState;
    private RealmList<TimeSlot> timeSlotsList;

    static {
        // Lists the field names in the same order as the schema, wrapped so callers cannot modify
        // the list.
        ArrayList<String> fieldNames = new ArrayList<>(8);
        fieldNames.add("uuid");
        fieldNames.add("enabled");
        fieldNames.add("lines");
        fieldNames.add("timeSlotsEnabled");
        fieldNames.add("timeSlots");
        fieldNames.add("token");
        fieldNames.add("createdAt");
        fieldNames.add("updatedAt");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * proxyState is assigned only in realm$injectObjectContext, so that method must have run
     * before this line or the call throws NullPointerException. Once construction is marked
     * finished, the setters take their checked branch and setUuid throws.
     */
    DeviceRealmProxy() {
        this.proxyState.setConstructionFinished();
    }

    /**
     * Creates a new row keyed by source's uuid and copies every other field onto it. A source
     * already in the cache returns the proxy made for it earlier, so nothing is copied twice.
     */
    public static Device copy(Realm realm, Device source, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy realmObjectProxy = cache.get(source);
        if (realmObjectProxy != null) {
            return (Device) realmObjectProxy;
        }
        Device target = realm.createObjectInternal(Device.class, source.getUuid(), false, Collections.emptyList());
        // The entry is stored before the lists are copied. Nested copyOrUpdate calls that reach
        // this same source then get this target instead of creating a second row.
        cache.put(source, (RealmObjectProxy) target);
        target.setEnabled(source.getEnabled());
        // A null source list leaves the new row's list as created. Otherwise the target list is
        // cleared and refilled in source order. Example: with source lines [a, b] where a was
        // already copied, the list receives a's cached proxy and then the result of copying b with
        // the same update flag.
        RealmList<Line> sourceLines = source.getLines();
        if (sourceLines != null) {
            RealmList<Line> targetLines = target.getLines();
            targetLines.clear();
            for (int i = 0; i < sourceLines.size(); i++) {
                Line lineItem = sourceLines.get(i);
                Line cached = (Line) cache.get(lineItem);
                if (cached != null) {
                    targetLines.add(cached);
                } else {
                    targetLines.add(LineRealmProxy.copyOrUpdate(realm, lineItem, update, cache));
                }
            }
        }
        // The TimeSlot list follows the same rules as lines: skipped when null, otherwise cleared
        // and rebuilt from cached or newly copied items.
        target.setTimeSlotsEnabled(source.getTimeSlotsEnabled());
        RealmList<TimeSlot> sourceTimeSlots = source.getTimeSlots();
        if (sourceTimeSlots != null) {
            RealmList<TimeSlot> targetTimeSlots = target.getTimeSlots();
            targetTimeSlots.clear();
            for (int i = 0; i < sourceTimeSlots.size(); i++) {
                TimeSlot timeSlotsItem = sourceTimeSlots.get(i);
                TimeSlot cached = (TimeSlot) cache.get(timeSlotsItem);
                if (cached != null) {
                    targetTimeSlots.add(cached);
                } else {
                    targetTimeSlots.add(TimeSlotRealmProxy.copyOrUpdate(realm, timeSlotsItem, update, cache));
                }
            }
        }
        // The setters write a null token or date as a null cell, so null values carry over
        // unchanged.
        target.setToken(source.getToken());
        target.setCreatedAt(source.getCreatedAt());
        target.setUpdatedAt(source.getUpdatedAt());
        return target;
    }

    // Reuses the row with the same uuid when updating, otherwise copies the object into the realm.
    public static Device copyOrUpdate(Realm realm, Device object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                // Objects tied to a realm of another thread are refused. With the same thread and an
                // equal path, the object is returned as it is, without copying.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                } else if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        // The per-thread context is fetched here but filled only when an existing row is found;
        // copy does not use it.
        BaseRealm.RealmObjectContext threadState = BaseRealm.objectContext.get();
        // Checked after the realm test, so an object already managed by this realm returns before
        // the cache is consulted.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Device) cachedRealmObject;
        }
        Device realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Device.class);
            // The uuid column index comes from this realm's schema and not the static schema info,
            // so the lookup uses the columns of the open file.
            long pkColumnIndex = ((DeviceColumnInfo) realm.getSchema().getColumnInfo(Device.class)).uuidIndex;
            String primaryKeyValue = object.getUuid();
            // A null uuid is matched with findFirstNull, which is possible because uuid is not
            // declared required. A result of -1 means no row has the key, so the code falls back
            // to copy. Example: update is true, uuid is "x", and no row has "x", so a new row is
            // created.
            long rowIndex = primaryKeyValue == null ? table.findFirstNull(pkColumnIndex) : table.findFirstString(pkColumnIndex, primaryKeyValue);
            if (rowIndex == -1) {
                canUpdate = false;
            } else {
                try {
                    // The values passed to set are read back through BaseRealm.objectContext when
                    // the new proxy is set up, so set must run before the constructor. The call to
                    // clear() sits in the finally so those values are cleared even if construction
                    // throws.
                    threadState.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(Device.class), false, Collections.emptyList());
                    realmObject = new DeviceRealmProxy();
                    // The proxy is cached before updateInPlace runs, so nested copies that meet
                    // the same source reuse this row.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    threadState.clear();
                }
            }
        }
        // canUpdate is true only when update was requested and a row was found; every other case
        // creates a new row through copy.
        if (canUpdate) {
            return updateInPlace(realm, realmObject, object, cache);
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Returns a new column-index holder for the given schema each time; the caller keeps the
     * result.
     */
    public static DeviceColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new DeviceColumnInfo(schemaInfo);
    }

    private static OsObjectSchemaInfo createSchemaInfo() {
        // Declares the table with its eight persisted properties, in the same order used by
        // DeviceColumnInfo and FIELD_NAMES.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Device", 8, 0);
        // uuid is the primary key and is indexed, but not required, so it may hold null, which is
        // what the findFirstNull lookup relies on.
        builder.addPersistedProperty("uuid", RealmFieldType.STRING, true, true, false);
        builder.addPersistedProperty("enabled", RealmFieldType.BOOLEAN, false, false, false);
        // Link lists store references to rows of the Line and TimeSlot tables rather than copies
        // of their values.
        builder.addPersistedLinkProperty("lines", RealmFieldType.LIST, "Line");
        builder.addPersistedProperty("timeSlotsEnabled", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedLinkProperty("timeSlots", RealmFieldType.LIST, "TimeSlot");
        builder.addPersistedProperty("token", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("createdAt", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("updatedAt", RealmFieldType.DATE, false, false, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    /**
     * The table name matches the name passed to the schema builder and to getObjectSchemaInfo.
     */
    public static String getTableName() {
        return "Device";
    }

    /**
     * Writes every field of the source onto the existing managed row except uuid, which is the key
     * the row was found by and cannot be changed.
     */
    static Device updateInPlace(Realm realm, Device realmObjectTarget, Device realmObjectSource, Map<RealmModel, RealmObjectProxy> cache) {
        realmObjectTarget.setEnabled(realmObjectSource.getEnabled());
        RealmList<Line> sourceLines = realmObjectSource.getLines();
        RealmList<Line> targetLines = realmObjectTarget.getLines();
        // index is used only by the TimeSlot loops and starts at 0 for them, because the Line
        // loops use their own counter.
        int index = 0;
        // Unlike copy, a null source list here empties the target list. When the sizes differ, the
        // target is cleared and rebuilt by appending. Nested copies always pass true for update.
        if (sourceLines == null || sourceLines.size() != targetLines.size()) {
            targetLines.clear();
            if (sourceLines != null) {
                for (int i = 0; i < sourceLines.size(); i++) {
                    Line lineItem = sourceLines.get(i);
                    Line cached = (Line) cache.get(lineItem);
                    if (cached != null) {
                        targetLines.add(cached);
                    } else {
                        targetLines.add(LineRealmProxy.copyOrUpdate(realm, lineItem, true, cache));
                    }
                }
            }
        } else {
            // With equal sizes, each slot is overwritten in place with set, so the list keeps its
            // length. Example: a source of 3 items over a target of 3 gives set(0) through set(2);
            // over a target of 2, the target is cleared and 3 items are added.
            int objectCount = sourceLines.size();
            for (int i = 0; i < objectCount; i++) {
                Line lineItem = sourceLines.get(i);
                Line cached = (Line) cache.get(lineItem);
                if (cached != null) {
                    targetLines.set(i, cached);
                } else {
                    targetLines.set(i, LineRealmProxy.copyOrUpdate(realm, lineItem, true, cache));
                }
            }
        }
        // timeSlots follows the same rules as lines: a null or different-sized source clears and
        // rebuilds the list, and an equal size overwrites each slot.
        realmObjectTarget.setTimeSlotsEnabled(realmObjectSource.getTimeSlotsEnabled());
        RealmList<TimeSlot> sourceTimeSlots = realmObjectSource.getTimeSlots();
        RealmList<TimeSlot> targetTimeSlots = realmObjectTarget.getTimeSlots();
        if (sourceTimeSlots == null || sourceTimeSlots.size() != targetTimeSlots.size()) {
            targetTimeSlots.clear();
            if (sourceTimeSlots != null) {
                while (index < sourceTimeSlots.size()) {
                    TimeSlot timeSlotsItem = sourceTimeSlots.get(index);
                    TimeSlot cached = (TimeSlot) cache.get(timeSlotsItem);
                    if (cached != null) {
                        targetTimeSlots.add(cached);
                    } else {
                        targetTimeSlots.add(TimeSlotRealmProxy.copyOrUpdate(realm, timeSlotsItem, true, cache));
                    }
                    index++;
                }
            }
        } else {
            int objectCount = sourceTimeSlots.size();
            while (index < objectCount) {
                TimeSlot timeSlotsItem = sourceTimeSlots.get(index);
                TimeSlot cached = (TimeSlot) cache.get(timeSlotsItem);
                if (cached != null) {
                    targetTimeSlots.set(index, cached);
                } else {
                    targetTimeSlots.set(index, TimeSlotRealmProxy.copyOrUpdate(realm, timeSlotsItem, true, cache));
                }
                index++;
            }
        }
        // Scalar fields are written after the lists; null values become null cells through the
        // setters.
        realmObjectTarget.setToken(realmObjectSource.getToken());
        realmObjectTarget.setCreatedAt(realmObjectSource.getCreatedAt());
        realmObjectTarget.setUpdatedAt(realmObjectSource.getUpdatedAt());
        return realmObjectTarget;
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public Boolean getTimeSlotsEnabled() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNull(this.columnInfo.timeSlotsEnabledIndex)) {
            return null;
        }
        return Boolean.valueOf(this.proxyState.getRow$realm().getBoolean(this.columnInfo.timeSlotsEnabledIndex));
    }

    @Override // io.realm.internal.RealmObjectProxy
    public void realm$injectObjectContext() {
        if (this.proxyState == null) {
            BaseRealm.RealmObjectContext threadState = BaseRealm.objectContext.get();
            this.columnInfo = (DeviceColumnInfo) threadState.getColumnInfo();
            this.proxyState = new ProxyState<>(this);
            this.proxyState.setRealm$realm(threadState.getRealm());
            this.proxyState.setRow$realm(threadState.getRow());
            this.proxyState.setAcceptDefaultValue$realm(threadState.getAcceptDefaultValue());
            this.proxyState.setExcludeFields$realm(threadState.getExcludeFields());
        }
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setToken(String value) {
        // Under construction, a false acceptDefaultValue makes the setter a silent no-op. A null value is written
        // as a null cell in both branches.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.tokenIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(this.columnInfo.tokenIndex, row.getIndex(), value, true);
            }
        } else {
            // Once construction is finished, the realm is checked for validity and the value is
            // written through the row itself.
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.tokenIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.tokenIndex, value);
            }
        }
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public String getUuid() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.uuidIndex);
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public Boolean getEnabled() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNull(this.columnInfo.enabledIndex)) {
            return null;
        }
        return Boolean.valueOf(this.proxyState.getRow$realm().getBoolean(this.columnInfo.enabledIndex));
    }

    @Override // io.realm.internal.RealmObjectProxy
    public ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setTimeSlotsEnabled(Boolean value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.timeSlotsEnabledIndex, row.getIndex(), true);
            } else {
                row.getTable().setBoolean(this.columnInfo.timeSlotsEnabledIndex, row.getIndex(), value.booleanValue(), true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.timeSlotsEnabledIndex);
            } else {
                this.proxyState.getRow$realm().setBoolean(this.columnInfo.timeSlotsEnabledIndex, value.booleanValue());
            }
        }
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public Date getCreatedAt() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNull(this.columnInfo.createdAtIndex)) {
            return null;
        }
        return this.proxyState.getRow$realm().getDate(this.columnInfo.createdAtIndex);
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setUpdatedAt(Date value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.updatedAtIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(this.columnInfo.updatedAtIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.updatedAtIndex);
            } else {
                this.proxyState.getRow$realm().setDate(this.columnInfo.updatedAtIndex, value);
            }
        }
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setCreatedAt(Date value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.createdAtIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(this.columnInfo.createdAtIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.createdAtIndex);
            } else {
                this.proxyState.getRow$realm().setDate(this.columnInfo.createdAtIndex, value);
            }
        }
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public Date getUpdatedAt() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNull(this.columnInfo.updatedAtIndex)) {
            return null;
        }
        return this.proxyState.getRow$realm().getDate(this.columnInfo.updatedAtIndex);
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public RealmList<Line> getLines() {
        this.proxyState.getRealm$realm().checkIfValid();
        RealmList<Line> realmList = this.linesList;
        if (realmList != null) {
            return realmList;
        }
        this.linesList = new RealmList<>(Line.class, this.proxyState.getRow$realm().getModelList(this.columnInfo.linesIndex), this.proxyState.getRealm$realm());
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
        String realmName = this.proxyState.getRealm$realm().getPath();
        String otherRealmName = other.proxyState.getRealm$realm().getPath();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) {
            return false;
        }
        String tableName = this.proxyState.getRow$realm().getTable().getName();
        String otherTableName = other.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
            return false;
        }
        return this.proxyState.getRow$realm().getIndex() == other.proxyState.getRow$realm().getIndex();
    }

    @Override
    public int hashCode() {
        String realmName = this.proxyState.getRealm$realm().getPath();
        String tableName = this.proxyState.getRow$realm().getTable().getName();
        long rowIndex = this.proxyState.getRow$realm().getIndex();
        int result = 17;
        result = (result * 31) + (realmName != null ? realmName.hashCode() : 0);
        return (((result * 31) + (tableName != null ? tableName.hashCode() : 0)) * 31) + ((int) ((rowIndex >>> 32) ^ rowIndex));
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public RealmList<TimeSlot> getTimeSlots() {
        this.proxyState.getRealm$realm().checkIfValid();
        RealmList<TimeSlot> realmList = this.timeSlotsList;
        if (realmList != null) {
            return realmList;
        }
        this.timeSlotsList = new RealmList<>(TimeSlot.class, this.proxyState.getRow$realm().getModelList(this.columnInfo.timeSlotsIndex), this.proxyState.getRealm$realm());
        return this.timeSlotsList;
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setLines(RealmList<Line> lines) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Under construction, a list whose field name is excluded is left unchanged, as are
            // all writes when default values are not accepted.
            if (this.proxyState.getExcludeFields$realm().contains("lines")) {
                return;
            }
            if (lines != null && !lines.isManaged()) {
                Realm realm = (Realm) this.proxyState.getRealm$realm();
                RealmList<Line> newList = new RealmList<>();
                Iterator<Line> it = lines.iterator();
                while (it.hasNext()) {
                    Line item = it.next();
                    // Null entries and managed items are kept as given. Other items are replaced by
                    // realm.copyToRealm(item) before linking.
                    if (item == null || RealmObject.isManaged(item)) {
                        newList.add(item);
                    } else {
                        newList.add(realm.copyToRealm(item));
                    }
                }
                lines = newList;
            }
        }
        // From here both branches work the same way: the realm is checked, and the list's row
        // indices are written into the row's link list.
        this.proxyState.getRealm$realm().checkIfValid();
        OsList linkList = this.proxyState.getRow$realm().getModelList(this.columnInfo.linesIndex);
        // A null list, or one whose size differs from the stored list, removes every link; the
        // links are then appended in order unless the list is null, which leaves the stored list
        // empty.
        if (lines == null || lines.size() != linkList.size()) {
            linkList.removeAll();
            if (lines == null) {
                return;
            }
            int objectCount = lines.size();
            for (int i = 0; i < objectCount; i++) {
                RealmModel linkedObject = lines.get(i);
                // checkValidObject is called on each item before its row index is read and linked.
                this.proxyState.checkValidObject(linkedObject);
                linkList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
            return;
        }
        // When the sizes match, each position is overwritten with setRow, so the stored list keeps
        // its length.
        int objectCount = lines.size();
        for (int i = 0; i < objectCount; i++) {
            RealmModel linkedObject = lines.get(i);
            this.proxyState.checkValidObject(linkedObject);
            linkList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setTimeSlots(RealmList<TimeSlot> timeSlots) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (this.proxyState.getExcludeFields$realm().contains("timeSlots")) {
                return;
            }
            if (timeSlots != null && !timeSlots.isManaged()) {
                Realm realm = (Realm) this.proxyState.getRealm$realm();
                RealmList<TimeSlot> newList = new RealmList<>();
                Iterator<TimeSlot> it = timeSlots.iterator();
                while (it.hasNext()) {
                    TimeSlot item = it.next();
                    if (item == null || RealmObject.isManaged(item)) {
                        newList.add(item);
                    } else {
                        newList.add(realm.copyToRealm(item));
                    }
                }
                timeSlots = newList;
            }
        }
        this.proxyState.getRealm$realm().checkIfValid();
        OsList linkList = this.proxyState.getRow$realm().getModelList(this.columnInfo.timeSlotsIndex);
        if (timeSlots == null || timeSlots.size() != linkList.size()) {
            linkList.removeAll();
            if (timeSlots == null) {
                return;
            }
            int objectCount = timeSlots.size();
            for (int i = 0; i < objectCount; i++) {
                RealmModel linkedObject = timeSlots.get(i);
                this.proxyState.checkValidObject(linkedObject);
                linkList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
            return;
        }
        int objectCount = timeSlots.size();
        for (int i = 0; i < objectCount; i++) {
            RealmModel linkedObject = timeSlots.get(i);
            this.proxyState.checkValidObject(linkedObject);
            linkList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setUuid(String value) {
        // Under construction, the call is ignored; otherwise it throws, since uuid is the primary key.
        if (this.proxyState.isUnderConstruction()) {
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'uuid' cannot be changed after object was created.");
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public String getToken() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.tokenIndex);
    }

    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Device = proxy[");
        stringBuilder.append("{uuid:");
        stringBuilder.append(getUuid() != null ? getUuid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{enabled:");
        stringBuilder.append(getEnabled() != null ? getEnabled() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lines:");
        stringBuilder.append("RealmList<Line>[");
        stringBuilder.append(getLines().size());
        stringBuilder.append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timeSlotsEnabled:");
        stringBuilder.append(getTimeSlotsEnabled() != null ? getTimeSlotsEnabled() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timeSlots:");
        stringBuilder.append("RealmList<TimeSlot>[");
        stringBuilder.append(getTimeSlots().size());
        stringBuilder.append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{token:");
        stringBuilder.append(getToken() != null ? getToken() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{createdAt:");
        stringBuilder.append(getCreatedAt() != null ? getCreatedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updatedAt:");
        stringBuilder.append(getUpdatedAt() != null ? getUpdatedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override // io.realm.DeviceRealmProxyInterface
    public void setEnabled(Boolean value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.enabledIndex, row.getIndex(), true);
            } else {
                row.getTable().setBoolean(this.columnInfo.enabledIndex, row.getIndex(), value.booleanValue(), true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.enabledIndex);
            } else {
                this.proxyState.getRow$realm().setBoolean(this.columnInfo.enabledIndex, value.booleanValue());
            }
        }
    }
}
