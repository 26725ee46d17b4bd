package ru.valvonex.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.framework.model.value.ContentFormat;
import ru.valvonex.framework.model.value.Localization;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.UniqueObject;
import ru.valvonex.framework.model.value.UniqueObjectField;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.model.value.VideoFull;

@RunWith(RobolectricTestRunner.class)
public class SerializerTest {

    @Test
    public void videoFullGoesThroughAParcelAndComesBackEqual() {
        final VideoFull video = new VideoFull();
        video.watchid = "1001_7";
        video.title = "The Long Road Home";
        video.duration = 6240;
        video.percent_to_mark = 0.9f;
        video.genry_ids = new int[]{102};
        video.files = new MediaFile[]{new MediaFile("http://video.stub.example/media/content/1001/en/video.mp4", "MP4-hi")};
        video.files[0].getSessionId();
        final Localization ru = new Localization();
        ru.lang = "ru";
        ru.files = new MediaFile[]{new MediaFile("http://video.stub.example/media/content/1001/ru/hls/index.m3u8", "HLS-NODRM-hi")};
        video.localizations = new Localization[]{ru};
        video.content_formats_require_subscription = new MediaFormat[]{(MediaFormat) ContentFormat.fromName("HLS-NODRM-hi")};

        final VideoFull back = Serializer.read(Serializer.toBytes(video));

        assertEquals(video, back);
        assertEquals(video.title, back.title);
        assertEquals(ru.files[0].url, back.localizations[0].files[0].url);
        assertEquals(video.files[0].sessionId, back.files[0].sessionId);
        assertArrayEquals(video.content_formats_require_subscription, back.content_formats_require_subscription);
        assertArrayEquals(video.files, Serializer.readArray(Serializer.toBytes(video.files), MediaFile.class));
    }

    @Test
    public void arrayWithAnEmptySlotComesBackWithTheSlotInPlace() {
        final MediaFile[] files = new MediaFile[]{
                new MediaFile("http://video.stub.example/media/content/1001/en/video.mp4", "MP4-hi"),
                null,
                new MediaFile("http://video.stub.example/media/content/1001/ru/hls/index.m3u8", "HLS-NODRM-hi")};

        assertArrayEquals(files, Serializer.readArray(Serializer.toBytes(files), MediaFile.class));
    }

    @Test
    public void pooledObjectsWhoseKeyValuesSitInOtherKeyFieldsStayApart() {
        Serializer.read(Serializer.toBytes(new Keyed(1, 2)));

        final Keyed back = Serializer.read(Serializer.toBytes(new Keyed(2, 1)));

        assertEquals(2, back.id);
        assertEquals(1, back.kind);
    }

    /** A pooled value with two key fields. */
    public static class Keyed implements UniqueObject {
        @UniqueObjectField
        @Value
        public int id;
        @UniqueObjectField
        @Value
        public int kind;

        public Keyed() {
        }

        Keyed(int id, int kind) {
            this.id = id;
            this.kind = kind;
        }

        @Override
        public boolean skipOnRead() {
            return true;
        }
    }
}
