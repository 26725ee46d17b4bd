package ru.valvonex.framework.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;

import ru.valvonex.framework.media.adv.AdvBlock;
import ru.valvonex.framework.model.applog.AppLogger;
import ru.valvonex.framework.model.value.RequestSignatureKeys;
import ru.valvonex.framework.model.value.RpcAdvContext;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.BlowfishCmac;
import stubserver.VideoApi;

@RunWith(AppTestRunner.class)
public class IviJsonRpcTest {

    /** Made-up key material for this test only; no service knows it. */
    private static final int KEYS_VERSION = 9001;
    private static final String KEY = "0123456789abcdeffedcba9876543210";
    private static final String SIG_KEY_1 = "1f2e3d4c5b6a7980";
    private static final String SIG_KEY_2 = "3e5c7a98b6d4f201";

    @After
    public void tearDown() {
        AppLogger.sEnableLogging = false;
    }

    @Test
    public void contentGetIsSignedWithBlowfishCmacOfTimestampAndRequest() throws Exception {
        final List<Map<String, String>> calls = AppDriver.server().api(VideoApi.class).rpcCalls;
        final List<AppLog> logs = new CopyOnWriteArrayList<>();
        AppLogger.sEnableLogging = true;
        AppLogger.getInstance().setCustomLogger(logs::add);
        RequestSignatureKeysHolder.registerKeys(KEYS_VERSION, KEY, SIG_KEY_1, SIG_KEY_2);
        final RpcContext context = new RpcContext();
        context.baseAppVersion = KEYS_VERSION;
        context.actualAppVersion = 9002;
        context.session = "test-session";

        final VideoFull video = new IviJsonRpc().contentGet(context, null, 1001, false);

        assertNotNull(video.files);
        assertEquals(video.watchid, context.watchid);
        final Map<String, String> call = last(calls, "da.content.get");
        assertEquals("9002", call.get("app_version"));
        assertNotNull(call.get("ts"));
        final String request = sentRequest(logs, "da.content.get");
        final byte[] tag = BlowfishCmac.calculateHash((call.get("ts") + request).getBytes(),
                new RequestSignatureKeys(KEY, SIG_KEY_1, SIG_KEY_2));
        assertEquals(hex(tag), call.get("sign"));
    }

    @Test
    public void anAdRequestOnAnInterruptedThreadKeepsTheInterrupt() throws Exception {
        Thread.currentThread().interrupt();
        try {
            new IviJsonRpc().getAdvList(new RpcAdvContext(), Database.getInstance(), 1001, AdvBlock.Type.PREROLL, 0);
        } catch (Exception ignored) {
            // the request may be aborted; only the kept interrupt is checked
        }
        assertTrue(Thread.interrupted());
    }

    private static Map<String, String> last(List<Map<String, String>> calls, String method) {
        Map<String, String> result = null;
        for (Map<String, String> call : calls) {
            if (method.equals(call.get("method"))) {
                result = call;
            }
        }
        assertNotNull(method + " did not reach the server", result);
        return result;
    }

    /** The request body as the SDK's own call log recorded it. */
    private static String sentRequest(List<AppLog> logs, String method) throws Exception {
        String result = null;
        for (AppLog log : logs) {
            if (AppLog.RequestType.LIGHT_SERVER.equals(log.getRequestType())
                    && method.equals(new JSONObject(log.getParams()).optString("method"))) {
                result = log.getParams();
            }
        }
        assertNotNull(method + " was not logged", result);
        return result;
    }

    private static String hex(byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
