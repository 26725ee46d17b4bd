/*
 * Fixes the event name to content_watch for a video-watch event and passes the caller's eventName
 * on as the last argument.
 */
package ru.valvonex.framework.model.groot;

/**
 * Событие groot'a, трекающее просмотр контента
 * 
 */
public class GrootContentWatch extends GrootVideoWatch {
	public GrootContentWatch(int userId, int subsiteId, GrootContentContext grootContentContext, String eventName) {
		super("content_watch", userId, subsiteId, grootContentContext, eventName);
	}
}
