/*
 * Immutable holder for three values of independent types, exposed as public final fields, and
 * serializable only when all three values are.
 */
package ru.valvonex.framework.utils;

import java.io.Serializable;

import ru.valvonex.framework.model.value.Value;

public class Trinity<F, S, T> implements Serializable {

    @Value
    final public F First;
    @Value
    final public S Second;
    @Value
    final public T Third;

    public Trinity(F first, S second, T third) {
        this.First = first;
        this.Second = second;
        this.Third = third;
    }

}
