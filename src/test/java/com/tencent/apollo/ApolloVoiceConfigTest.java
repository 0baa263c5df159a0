package com.tencent.apollo;

import static org.junit.Assert.assertEquals;

import com.tencent.main.ActivityMain;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The voice engine's settings, read from the assets as one line of JSON. */
@RunWith(RobolectricTestRunner.class)
public class ApolloVoiceConfigTest {
    @Test
    public void configIsReadFromTheAssets() throws Exception {
        // the started app hands over its context
        Robolectric.buildActivity(ActivityMain.class).setup();
        String config = ApolloVoiceConfig.JSONCfg();
        assertEquals(String.join("", Files.readAllLines(Paths.get("assets/GCloudVoice/config.json"))), config);
        new JSONObject(config);
        // the read is logged; the fallback for a missing context is not
        assertEquals(1, ShadowLog.getLogsForTag("GCloudVoiceTag").size());
        ApolloVoiceConfig.SetContext(null);
        assertEquals("{}", ApolloVoiceConfig.JSONCfg());
        assertEquals(1, ShadowLog.getLogsForTag("GCloudVoiceTag").size());
    }
}
