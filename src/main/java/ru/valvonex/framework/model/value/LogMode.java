/*
 * Lists the log modes as enum constants, each paired with the string token it is known by; the
 * default is ALL.
 */
package ru.valvonex.framework.model.value;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum LogMode implements TokenizedEnum<LogMode>
{
    ALL("all"),
    LOGCAT("logcat"),
    MAPI("mapi");

    public final String Token;

    LogMode(String token)
    {
        Token = token;
    }

    @Override
    public String getToken()
    {
        return Token;
    }

    @Override
    public LogMode getDefault()
    {
        return ALL;
    }
}
