package ru.valvonex.framework.model.value;

import java.io.Serializable;

public class NexPlayerProperty extends BaseValue implements Serializable {
}
