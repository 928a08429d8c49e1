// Stand-in for com.google.firebase.database.MutableData: the value a transaction handler reads and
// replaces.
package com.google.firebase.database;

public class MutableData {
    /**
     * Real MutableData exposes getKey() and its children; here the key shows only in toString.
     */
    private final String key;
    private Object value;

    MutableData(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getValue() {
        return CustomClassMapper.toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return CustomClassMapper.convert(value, valueType);
    }

    /** A bean, map, list, String, number, Boolean, or null to delete. */
    public void setValue(Object newValue) {
        value = CustomClassMapper.serialize(newValue);
    }

    Object getRawValue() {
        return value;
    }

    @Override
    public String toString() {
        return "MutableData { key = " + key + ", value = " + value + " }";
    }
}
