/*
 * Subtype of BlockAbstract that adds no members: every field and check comes from the base class.
 */
package com.talnemex.tele2.models.app;

public class CatalogButtonBlock extends BlockAbstract {
}
