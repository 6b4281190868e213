// Stand-in for the account server's log upload (ryhsso/pvlog.aspx).
package stubserver;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.*;

/**
 * Stand-in for the account server's log upload (ryhsso/pvlog.aspx): keeps every uploaded log
 * file (the multipart part "attach") in received, for tests and a look, and accepts it.
 */
class LogEndpoints {
    static final List<byte[]> received = new ArrayList<>();

    static void register() {
        for (String host : AccountEndpoints.HOSTS) {
            route(host, "/ryhsso/pvlog.aspx", LogEndpoints::pvlog);
        }
    }

    static Response pvlog(Request req) {
        byte[] log = req.files.get("attach");
        if (log == null) {
            return json(obj("status", "error", "info", "no attach"));
        }
        received.add(log);
        return json(obj("status", "success"));
    }
}
