package ru.valvonex.framework.model.value;

public class Background extends BaseValue {
}
