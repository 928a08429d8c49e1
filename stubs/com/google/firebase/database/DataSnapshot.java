// Stand-in for com.google.firebase.database.DataSnapshot: an unchanging copy of the data at one
// location of the in-memory database.
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** null, String, Long, Double, Boolean, Map<String, Object> or List<Object>, as Firebase gives. */
    public Object getValue() {
        return CustomClassMapper.toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return CustomClassMapper.convert(value, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
