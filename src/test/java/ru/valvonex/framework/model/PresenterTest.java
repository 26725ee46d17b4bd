package ru.valvonex.framework.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.valvonex.framework.BaseIviApplication;
import ru.valvonex.framework.utils.ArrayUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = PresenterTest.BusApplication.class)
public class PresenterTest {

    private static final int REQUEST = 90001;
    private static final int REPLY = 90002;

    /** A model layer that answers REQUEST with REPLY, carrying the request's arguments back. */
    static final class EchoLayer implements Presenter.ModelLayerInterface {
        volatile Context initContext;
        volatile Thread handlerThread;

        @Override
        public void init(Context context) {
            initContext = context;
        }

        @Override
        public Presenter.LayerStatus getStatus() {
            return null;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != REQUEST) {
                return false;
            }
            handlerThread = Thread.currentThread();
            Presenter.getInst().sendViewMessage(REPLY, msg.arg1, msg.arg2, msg.obj, msg.getData());
            return true;
        }
    }

    /** The SDK's application with the echo layer added to its model layers. */
    public static class BusApplication extends BaseIviApplication {
        final EchoLayer echo = new EchoLayer();

        @Override
        protected Presenter.ModelLayerInterface[] getModelLayers() {
            return ArrayUtils.concat(super.getModelLayers(), new Presenter.ModelLayerInterface[]{echo});
        }
    }

    @Test
    public void aModelLayerGetsTheRequestAndItsReplyReachesTheView() throws Exception {
        final BusApplication app = (BusApplication) RuntimeEnvironment.getApplication();
        final List<Message> replies = new CopyOnWriteArrayList<>();
        Presenter.getInst().subscribe(msg -> {
            if (msg.what == REPLY) {
                replies.add(Message.obtain(msg));
            }
            return true;
        });
        final Bundle data = new Bundle();
        data.putString("film", "1001");

        Presenter.getInst().sendModelMessage(REQUEST, 1, 2, "payload", data);
        final long deadline = System.currentTimeMillis() + 5000;
        while (replies.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, replies.size());
        final Message reply = replies.get(0);
        assertEquals(1, reply.arg1);
        assertEquals(2, reply.arg2);
        assertEquals("payload", reply.obj);
        assertEquals("1001", reply.getData().getString("film"));
        assertSame(app, app.echo.initContext);
        assertNotSame(Looper.getMainLooper().getThread(), app.echo.handlerThread);
    }
}
