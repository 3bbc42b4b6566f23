package game;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A sound card for the host in the test JVM (the test machines have none, so its "audio/x-wav" player fails): one
 * mixer whose clips take any sound and play nothing. Registered in META-INF/services.
 */
public class SilentMixer extends MixerProvider implements InvocationHandler {
    static final Mixer.Info INFO = new Mixer.Info("silent", "test", "no sound", "1") {
    };

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Mixer.class, Clip.class}, this);
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) {
        Class<?> r = m.getReturnType();
        if (m.getName().equals("isLineSupported")) {
            return ((Line.Info) args[0]).getLineClass() == Clip.class;
        }
        if (r == Mixer.Info.class) {
            return INFO;
        }
        if (r.isInstance(proxy)) {
            return proxy; // the mixer's line is itself
        }
        return r == boolean.class ? (Object) false : r == int.class ? (Object) (-1) : r == long.class ? (Object) 0L
                : r == float.class ? (Object) 0f : null;
    }
}
