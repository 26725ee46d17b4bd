/*
 * Abstract holder of a login, password, phone, code and link-profile flag that subclasses fill
 * through the protected fields and callers read through getters. getType tells whether an instance
 * is AUTH or REG, and a Merge can be attached or replaced at any time.
 */
package ru.valvonex.framework.utils;

public abstract class LoginPasswordContainer {
    protected String mLogin = null;
    protected String mPassword = null;
    protected String mPhone = null;
    protected String mCode = null;

    protected boolean mIsLinkprofile;

    public String getLogin() {
        return mLogin;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getCode() {
        return mCode;
    }

    public boolean isLinkprofile() {
        return mIsLinkprofile;
    }

    public abstract Type getType();

    public enum Type {
        AUTH, REG
    }
    private Merge mMerge;

    public Merge getMerge() {
        return mMerge;
    }

    public void setMerge(Merge merge) {
        mMerge = merge;
    }
}
