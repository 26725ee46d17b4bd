package ru.valvonex.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.alexd.jsonrpc.b;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;

import ru.valvonex.framework.billing.IviPurchase;
import ru.valvonex.framework.billing.OwnershipType;
import ru.valvonex.framework.model.value.ContentFormat;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.model.value.VideoFull;

@RunWith(AppTestRunner.class)
public class JsonerTest {

    @Test
    public void videoFullFromTheServerIsReadAndWrittenBack() throws Exception {
        AppDriver.server();
        final JSONObject answer = b.a("https://api.video.example/light/", null, null, null)
                .b(b.b("da.content.get", 1001, new JSONObject()));
        answer.put("content_formats_require_subscription", new JSONArray().put("HLS-NODRM-hi"));

        final VideoFull video = Jsoner.read(answer, VideoFull.class);

        final JSONObject ru = answer.getJSONArray("localizations").getJSONObject(1);
        assertEquals(ru.getString("lang"), video.localizations[1].lang);
        assertEquals(ru.getJSONArray("files").getJSONObject(0).getString("url"), video.localizations[1].files[0].url);
        assertEquals(answer.getJSONArray("files").length(), video.files.length);
        assertArrayEquals(new MediaFormat[]{(MediaFormat) ContentFormat.fromName("HLS-NODRM-hi")},
                video.content_formats_require_subscription);

        final JSONObject written = Jsoner.write(video, false);
        assertJsonHolds(answer, written, "");
        assertEquals(video, Jsoner.read(written, VideoFull.class));
    }

    @Test
    public void tokenizedEnumIsReadByTokenWithItsDefaultForAnUnknownOneAndWrittenAsToken() throws Exception {
        final IviPurchase known = Jsoner.read(new JSONObject("{\"ownership_type\":\"temporal\"}"), IviPurchase.class);
        final IviPurchase unknown = Jsoner.read(new JSONObject("{\"ownership_type\":\"lease\"}"), IviPurchase.class);

        assertEquals(OwnershipType.TEMPORAL, known.ownership_type);
        assertEquals(OwnershipType.UNKNOWN, unknown.ownership_type);
        assertEquals("temporal", Jsoner.write(known, false).getString("ownership_type"));
    }

    @Test
    public void markedListFieldIsReadBackFromTheArrayItWasWrittenAs() {
        final Titles titles = new Titles();
        titles.titles = Arrays.asList("The Long Road Home", "Night Shift");

        final Titles back = Jsoner.read(Jsoner.toString(titles));

        assertEquals(titles.titles, back.titles);
    }

    /** A model with a marked list field. */
    public static class Titles {
        @Value
        public List<String> titles;
    }

    /** Every value of expected is in actual, numbers compared by value. */
    private static void assertJsonHolds(Object expected, Object actual, String path) throws Exception {
        assertNotNull(path, actual);
        if (expected instanceof JSONObject) {
            final JSONObject object = (JSONObject) expected;
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                assertJsonHolds(object.get(key), ((JSONObject) actual).opt(key), path + "/" + key);
            }
        } else if (expected instanceof JSONArray) {
            final JSONArray array = (JSONArray) expected;
            assertEquals(path, array.length(), ((JSONArray) actual).length());
            for (int i = 0; i < array.length(); i++) {
                assertJsonHolds(array.get(i), ((JSONArray) actual).get(i), path + "/" + i);
            }
        } else if (expected instanceof Number) {
            assertEquals(path, ((Number) expected).doubleValue(), ((Number) actual).doubleValue(), 0d);
        } else {
            assertEquals(path, expected, actual);
        }
    }
}
