package com.mivino.hulua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;

import com.mivino.hulua.Message.HuluaEngineStub;
import com.mivino.hulua.Message.HuluaMessage;
import com.mivino.hulua.Message.HuluaMessageListener;
import com.mivino.hulua.Surface.HuluaTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The engine stand-in (stubs/hulua-engine) behind com.mivino.hulua: start, messages, a tap, surfaces. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HuluaEngineStubTest {

    private final List<String> received = new ArrayList<>();

    @Test
    public void engineTakesMessagesAndAnswersATapOnTheModel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String builtin = app.getFilesDir() + "/hulua/media/builtin";
        Configuration.Builder config = new Configuration.Builder();
        config.setContext(app);
        config.setBootstrapDir(app.getFilesDir() + "/HuluaBootstrap");
        config.setRuntimeBuiltinDir(builtin);
        config.setForceCopy(true);
        config.setMessageListener(new HuluaMessageListener() {
            public void onMessagesBegin() {
            }

            public void onMessage(HuluaMessage m) {
                received.add(m.getMessageId() + ":" + m.popInt32() + ":" + m.popString() + ":" + m.popInt32());
            }

            public void onMessagesEnd() {
            }
        });
        Hulua.getInstance().init2(config.build());
        HuluaThread thread = new HuluaThread.Builder().setRuntimeWorkDir(app.getFilesDir() + "/res")
                .setRuntimeBuiltInDir(builtin).build();
        assertTrue(thread.start());
        thread.startEngine();
        HuluaEngineStub.clearSent();

        int model = Hulua.getInstance().getLive2DManager().createModel("/avatar/AvatarConfig.json");
        List<HuluaMessage> sent = HuluaEngineStub.sentMessages();
        assertEquals(1, sent.size());
        assertEquals(270, sent.get(0).getMessageId());
        assertEquals(model, sent.get(0).popInt32());
        assertEquals("/avatar/AvatarConfig.json", sent.get(0).popString());
        sent.get(0).rewind();
        assertEquals(model, sent.get(0).popInt32());

        HuluaTextureView view = new HuluaTextureView(app);
        view.layout(0, 0, 300, 600);
        Hulua.getInstance().setIntercepted(view);
        tap(view, 150, 300);
        Hulua.getInstance().getLive2DManager().showModel(model, false);
        tap(view, 150, 300);
        assertEquals("[11001:" + model + ":Body:1, 11001:0::2]", received.toString());

        Surface surface = new Surface(new SurfaceTexture(0));
        thread.surfaceCreated(surface);
        thread.surfaceCreated(surface);
        assertArrayEquals(new int[]{surface.hashCode()}, HuluaEngineStub.surfaceIds());
        thread.surfaceDestroyed(surface);
        assertEquals(0, HuluaEngineStub.surfaceIds().length);
    }

    private void tap(HuluaTextureView view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
