/*
 * Checks the takingdata_sdk channel and that initWelriTix starts the agent with the ids from its
 * argument map.
 */
package com.welritix.sdk.takingdatasdk;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.bh.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TakingdataSdkPluginTest {
  private final ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();

  @Test
  public void startsTheAgentWithTheGivenIds() {
    assertEquals("Android " + Build.VERSION.RELEASE, host.call("takingdata_sdk", "getPlatformVersion", null));
    assertEquals("notImplemented", host.call("takingdata_sdk", "nothing", null));

    Map<String, Object> ids = new HashMap<>();
    ids.put("tdId", "TD42");
    ids.put("tdChannelId", "store");
    assertEquals("null", host.call("takingdata_sdk", "initWelriTix", ids));

    // The stub agent logs only when LOG_ON is set, and the log names the context it was given. So
    // this expects logging switched on and the host activity itself passed as that context.
    assertEquals("init appId=TD42 channelId=store on " + host, ShadowLog.getLogsForTag("TCAgent").get(0).msg);
  }
}
