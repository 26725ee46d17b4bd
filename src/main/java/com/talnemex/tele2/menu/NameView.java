/*
 * Single-method view that receives a name string to set.
 */
package com.talnemex.tele2.menu;

public interface NameView {

    void setName(String name);
}
