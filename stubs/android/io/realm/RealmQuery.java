// Stand-in for Realm's RealmQuery (io.realm, not served): conditions on a model's fields by name,
// joined by AND, with or() starting a new alternative; findAll gives live results, findFirst the
// first stored match.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    /**
     * Alternatives joined by OR; each holds conditions joined by AND.
     */
    private final List<List<Condition>> alternatives = new ArrayList<List<Condition>>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        alternatives.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value, String.class, false);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addCondition(fieldName, value, Number.class, false);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addCondition(fieldName, value, Number.class, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return addCondition(fieldName, value, Number.class, true);
    }

    public RealmQuery<E> or() {
        if (alternatives.get(alternatives.size() - 1).isEmpty()) {
            throw new UnsupportedOperationException("Missing left-hand side of OR");
        }
        alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, this);
    }

    /**
     * The first stored object that matches, or null.
     */
    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    List<E> find() {
        if (alternatives.get(alternatives.size() - 1).isEmpty() && alternatives.size() > 1) {
            throw new UnsupportedOperationException("Missing right-hand side of OR");
        }
        return realm.find(clazz, this);
    }

    Class<E> getModelClass() {
        return clazz;
    }

    boolean matches(E object) {
        for (List<Condition> conditions : alternatives) {
            boolean all = true;
            for (Condition condition : conditions) {
                if (!condition.matches(object)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * The field must hold the kind of value given: a String field for a String, a whole-number
     * field for an Integer or Long.
     */
    private RealmQuery<E> addCondition(String fieldName, Object value, Class<?> valueType, boolean negated) {
        Field field = Realm.field(clazz, fieldName);
        Class<?> type = field.getType();
        boolean numeric = type == long.class || type == int.class || type == short.class || type == byte.class
                || type == Long.class || type == Integer.class || type == Short.class || type == Byte.class;
        if (valueType == Number.class ? !numeric : type != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + type.getSimpleName() + ".");
        }
        alternatives.get(alternatives.size() - 1).add(new Condition(field, value, negated));
        return this;
    }

    private static final class Condition {

        private final Field field;
        private final Object value;
        private final boolean negated;

        Condition(Field field, Object value, boolean negated) {
            this.field = field;
            this.value = value;
            this.negated = negated;
        }

        boolean matches(Object object) {
            return Realm.valuesEqual(Realm.read(field, object), value) != negated;
        }
    }
}
