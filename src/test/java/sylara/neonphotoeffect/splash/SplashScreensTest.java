package sylara.neonphotoeffect.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import example.apps.AppListServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreensTest {

    @Test
    public void jsonLoaderReadsTheListFromTheServiceAndGivesNullWhenNothingAnswers() throws Exception {
        AppListServer server = new AppListServer();
        try {
            AdHelper.serviceUrl = server.url();
            JSONArray apps = new JsonLoader().getJsonFromUrl(AdHelper.serviceUrl).getJSONArray("data");
            assertEquals(12, apps.length());
            assertEquals("Demo App 1", apps.getJSONObject(0).getString("name"));
        } finally {
            server.stop();
        }
        assertNull(new JsonLoader().getJsonFromUrl(server.url()));
    }
}
