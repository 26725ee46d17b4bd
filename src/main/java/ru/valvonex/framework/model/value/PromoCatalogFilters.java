package ru.valvonex.framework.model.value;

public class PromoCatalogFilters extends BaseValue {
}
