package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubs.StubServers;

/**
 * The app's start here: starts the stub servers, then hosts the app under Robolectric (AppHost).
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        StubServers.startAll();
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
