// The database stand-in's own value mapper (Firebase has one of the same name inside its SDK).
// serialize(): beans (public getters get*/is* and public fields, minus @Exclude), maps, lists and
// arrays, enums, Strings, Booleans and numbers become the stored tree: TreeMaps keyed by name,
// whole numbers as Long, others as Double, no null or empty nodes.
// convert(): the stored tree back into a class: a bean through its no-arg constructor and its
// setters or public fields (keys it has no property for are skipped), numbers into the asked type.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class CustomClassMapper {
    private CustomClassMapper() {}

    // ---- object -> stored tree ----

    static Object serialize(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Number) return number((Number) o);
        if (o instanceof Enum) return ((Enum<?>) o).name();
        TreeMap<String, Object> node = new TreeMap<>();
        if (o instanceof Map) {
            // Keys of any type are turned into Strings here, while Firebase's mapper throws on a
            // Map whose keys are not Strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) put(node, String.valueOf(e.getKey()), e.getValue());
        } else if (o instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) o) put(node, String.valueOf(i++), item);
        } else if (o.getClass().isArray()) {
            // Arrays are stored like lists, keyed 0 to n-1, while Firebase's mapper throws on
            // arrays and asks for Lists instead.
            for (int i = 0; i < Array.getLength(o); i++) put(node, String.valueOf(i), Array.get(o, i));
        } else {
            for (Method m : o.getClass().getMethods()) {
                String name = getterProperty(m);
                if (name != null) put(node, name, invoke(m, o));
            }
            for (Field f : o.getClass().getFields()) {
                if (isProperty(f)) put(node, f.getName(), read(f, o));
            }
        }
        // A bean with no readable properties gives null here and so is not stored, while
        // Firebase's mapper throws for a class with no properties to serialize.
        return node.isEmpty() ? null : node;
    }

    private static void put(TreeMap<String, Object> node, String key, Object value) {
        Object v = serialize(value);
        if (v != null) node.put(key, v);
    }

    private static Object number(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0E18) return (long) d;
            return d;
        }
        // Every other Number, such as Short, Byte or BigDecimal, is cut to a long here, while
        // Firebase's mapper throws on number types other than int, long, float and double.
        return n.longValue();
    }

    /** Firebase's property name: the getter name less get/is, its leading capitals made small. */
    private static String getterProperty(Method m) {
        String n = m.getName();
        int prefix = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
        if (prefix == 0 || n.length() == prefix || n.equals("getClass") || m.getParameterTypes().length != 0
                || m.getReturnType() == void.class || Modifier.isStatic(m.getModifiers())
                || m.isAnnotationPresent(Exclude.class)) return null;
        return propertyName(n.substring(prefix));
    }

    private static String propertyName(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    private static boolean isProperty(Field f) {
        int mod = f.getModifiers();
        return !Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isAnnotationPresent(Exclude.class);
    }

    // ---- stored tree -> plain Java values (getValue()) ----

    static Object toPlain(Object stored) {
        if (!(stored instanceof Map)) return stored;
        Map<?, ?> node = (Map<?, ?>) stored;
        int max = -1;
        for (Object k : node.keySet()) {
            int i = index((String) k);
            if (i < 0) { max = -1; break; }
            max = Math.max(max, i);
        }
        // Firebase hands back a node keyed 0..n (at least half filled) as a List.
        if (max >= 0 && max < 2 * node.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(node.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : node.entrySet()) map.put((String) e.getKey(), toPlain(e.getValue()));
        return map;
    }

    private static int index(String key) {
        try {
            return key.startsWith("+") ? -1 : Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- stored tree -> requested type (getValue(Class)) ----

    @SuppressWarnings("unchecked")
    static <T> T convert(Object stored, Class<T> type) {
        return (T) convert(stored, (Type) type);
    }

    private static Object convert(Object v, Type type) {
        if (v == null) return null;
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type arg = p.getActualTypeArguments()[p.getActualTypeArguments().length - 1];
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<?, ?> e : asMap(v, type).entrySet()) map.put((String) e.getKey(), convert(e.getValue(), arg));
                return map;
            }
            if (Collection.class.isAssignableFrom(raw)) {
                List<Object> list = new ArrayList<>();
                Object plain = toPlain(v);
                if (!(plain instanceof List)) throw fail(v, type);
                for (Object item : (List<?>) plain) list.add(convert(serialize(item), arg));
                return list;
            }
            type = raw;
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class || Map.class.isAssignableFrom(c) || Collection.class.isAssignableFrom(c)) {
            Object plain = toPlain(v);
            if (!c.isInstance(plain)) throw fail(v, type);
            return plain;
        }
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? !(v instanceof String) : !(v instanceof Boolean)) throw fail(v, type);
            return v;
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(v instanceof Number)) throw fail(v, type);
            Number n = (Number) v;
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            if (c == short.class || c == Short.class) return n.shortValue();
            if (c == byte.class || c == Byte.class) return n.byteValue();
            throw fail(v, type);
        }
        if (c.isEnum()) {
            for (Object constant : c.getEnumConstants()) if (((Enum<?>) constant).name().equals(v)) return constant;
            throw fail(v, type);
        }
        return toBean(asMap(v, type), c);
    }

    private static Map<?, ?> asMap(Object v, Type type) {
        if (!(v instanceof Map)) throw fail(v, type);
        return (Map<?, ?>) v;
    }

    private static Object toBean(Map<?, ?> node, Class<?> c) {
        Object bean;
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.", e);
        }
        Map<String, Method> setters = new HashMap<>();
        for (Method m : c.getMethods()) {
            String n = m.getName();
            if (n.startsWith("set") && n.length() > 3 && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class)) {
                setters.put(propertyName(n.substring(3)), m);
            }
        }
        for (Map.Entry<?, ?> e : node.entrySet()) {
            String key = (String) e.getKey();
            try {
                Method setter = setters.get(key);
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field f = c.getField(key);
                if (isProperty(f)) f.set(bean, convert(e.getValue(), f.getGenericType()));
            } catch (NoSuchFieldException ignored) {
                // no property of that name: the key is skipped
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set property " + key + " of " + c.getName(), ex);
            }
        }
        return bean;
    }

    private static DatabaseException fail(Object v, Type type) {
        return new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getTypeName());
    }

    private static Object invoke(Method m, Object o) {
        try {
            return m.invoke(o);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not read property " + m.getName() + " of " + o.getClass().getName(), e);
        }
    }

    private static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new DatabaseException("Could not read field " + f.getName(), e);
        }
    }
}
