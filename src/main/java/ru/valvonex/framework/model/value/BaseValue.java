/*
 * Base for value objects that gives them equality by value. Two instances are equal when they have
 * the same runtime class and every field listed by Serializer.getFields compares equal through
 * ValueHelper.fieldsIsEqual.
 */
package ru.valvonex.framework.model.value;

import java.util.Iterator;

import ru.valvonex.framework.utils.Serializer;
import ru.valvonex.framework.utils.ValueHelper;

public class BaseValue {
    @Override
    public boolean equals(Object o) {
        final boolean isEquals;
        if (o == this) {
            isEquals = true;
        } else if (o == null) {
            isEquals = false;
        } else {
            final Class<?> cls = this.getClass();
            if (cls != o.getClass()) {
                isEquals = false;
            } else {
                isEquals = true;
                Iterator<?> iterator = Serializer.getFields(cls).iterator();
                while (iterator.hasNext()) {
                    // Returns on the first differing field; a class with no listed fields makes
                    // any two same-class instances equal.
                    if (!ValueHelper.fieldsIsEqual(this, o, ((ValueHelper.FieldInfo) iterator.next()).Field)) {
                        return false;
                    }
                }
            }
        }
        return isEquals;
    }
}
