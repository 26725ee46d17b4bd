package ru.valvonex.framework.model.value;

public class Watermark extends BaseValue {
}
