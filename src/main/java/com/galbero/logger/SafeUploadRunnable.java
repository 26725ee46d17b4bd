/*
 * Periodic upload task that calls LogUploader.upload and catches every Throwable, logging it
 * through the uploader's logger, so no exception from a run escapes to the repeating executor.
 */
package com.galbero.logger;

final class SafeUploadRunnable implements Runnable
{
    private final LogUploader uploader;
    private final String url;

    private SafeUploadRunnable(LogUploader uploader, String url)
    {
        this.uploader = uploader;
        this.url = url;
    }

    public static Runnable create(LogUploader uploader, String url)
    {
        return new SafeUploadRunnable(uploader, url);
    }

    @Override
    public void run()
    {
        try {
            // Пытаемся отправить
            uploader.upload(url);
        } catch (Throwable e) {
            uploader.logger.exception(uploader.getClass().getSimpleName(), e);
        }
    }
}
