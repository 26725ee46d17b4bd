/*
 * Fetches a subtitles url through NetworkUtils.handleConnection and hands the received stream to
 * the given parser, returning the value handleConnection produces from that parse.
 */
package ru.valvonex.framework.media.timedtext;

import java.io.InputStream;

import ru.valvonex.framework.utils.NetworkUtils;

public class TimedTextLoader {

    public TimedTextLoader() {
    }

    public TimedText load(String url, final TimedTextParser parser) {
        TimedText result = null;
        result = NetworkUtils.handleConnection(url, new NetworkUtils.InputHandler<TimedText>() {
            @Override
            public TimedText handleInput(InputStream inputStream) {
                return parser.parse(inputStream);
            }
        });
        return result;
    }
}
