package com.talnemex.tele2.models.ivi;

/**
 * An item of the catalogue answer of getCatalogue; no field of it is read.
 */
public class CatalogueIvi {
}
