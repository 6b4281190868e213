package stubserver;

import static stubserver.StubServer.bytes;
import static stubserver.StubServer.file;
import static stubserver.StubServer.route;

/**
 * The start-up area's endpoints: the app's upgrade package, at the AndroidUrl that
 * version.properties names (stubs/data/QLRYHAndroid.apk, a placeholder package).
 */
public class StartEndpoints {

    static void register() {
        route("reg.broker.example", "/download/QLRYHAndroid.apk",
                req -> bytes(file("QLRYHAndroid.apk"), "application/vnd.android.package-archive"));
    }
}
