/*
 * Lists the renderer modes for NexPlayer settings, each with its string token; getDefault on any
 * constant returns AUTO.
 */
package ru.valvonex.framework.model.value;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum NexPlayerRendererMode implements TokenizedEnum<NexPlayerRendererMode>
{
    AUTO("auto"),
    JAVA("java"),
    ANDROID("android"),
    ANDROID3D("android3d"),
    OPENGL("opengl");

    public final String Token;

    NexPlayerRendererMode(String token)
    {
        Token = token;
    }

    @Override
    public String getToken()
    {
        return Token;
    }

    @Override
    public NexPlayerRendererMode getDefault()
    {
        return AUTO;
    }
}
