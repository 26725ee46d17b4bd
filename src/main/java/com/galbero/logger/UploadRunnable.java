/*
 * Initial upload task: it runs LogUploader.upload and, only if that returns normally, posts its
 * config back so that periodic uploads get scheduled; a thrown failure skips postTask and reaches
 * the retrying executor.
 */
package com.galbero.logger;

final class UploadRunnable implements Runnable
{
    private final LogUploader uploader;
    private final LogUploader.UploadConfig config;

    private UploadRunnable(LogUploader uploader, LogUploader.UploadConfig config)
    {
        this.uploader = uploader;
        this.config = config;
    }

    public static Runnable create(LogUploader uploader, LogUploader.UploadConfig config)
    {
        return new UploadRunnable(uploader, config);
    }

    @Override
    public void run()
    {
        uploader.upload(config.url);

        // Планируем следующий запуск
        uploader.postTask(config);
    }
}
