/*
 * Loads the bundled country data through the CsvDataLoader singleton and checks it arrives as a
 * code-to-name map. Loading completes asynchronously, so the test polls up to 500 times, sleeping
 * 10 ms and draining the main looper each pass, until the listener fires. reset clears the
 * singleton for later tests.
 */
package app.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CsvDataLoaderTest {

    @Test
    public void countryDataFileLoadsAsCodeToName() throws Exception {
        CsvDataLoader loader = CsvDataLoader.getInstance();
        AtomicBoolean loaded = new AtomicBoolean();
        loader.setListener(() -> loaded.set(true));
        loader.load(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 500 && !loaded.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded.get());
        assertEquals("France", loader.getData().get("fr"));
        // Afghanistan coming out first shows the map keeps the file's order.
        assertEquals("Afghanistan", loader.getData().values().iterator().next());
        assertTrue(loader.getData().size() > 200);
        loader.reset();
    }
}
