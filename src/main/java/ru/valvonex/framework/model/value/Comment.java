package ru.valvonex.framework.model.value;

public class Comment extends BaseValue {
}
