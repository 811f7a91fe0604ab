package com.bh.example;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Starts the example host and sends it the calls of a calls file, one a line:
 * {@code <channel> <method> [JSON arguments]}. Run with {@code mvn -B -q test -Dtest=RunExample},
 * and {@code -Dcalls=<path>} for another file than example/calls.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
  @Test
  public void run() throws Exception {
    // Sends Robolectric's Log output to the console, so the plugins' log lines show up among the
    // replies.
    ShadowLog.stream = System.out;
    ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
      // Only a '#' in the very first column marks a comment. An indented '#' line is read as a
      // call.
      if (line.isBlank() || line.startsWith("#")) {
        continue;
      }
      // The split makes at most three parts, so the JSON arguments may contain spaces.
      // "app_native_plugin appVersion" has two parts, so its arguments are null.
      String[] parts = line.trim().split("\\s+", 3);
      Object arguments = parts.length > 2 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
      System.out.println(parts[0] + " " + parts[1] + " -> " + host.call(parts[0], parts[1], arguments));
    }
  }

  /** Turns JSON into the String, Integer, Boolean, List and Map that Flutter's codec hands over. */
  private static Object fromJson(Object json) throws JSONException {
    if (json instanceof JSONObject) {
      Map<String, Object> map = new HashMap<>();
      for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, fromJson(((JSONObject) json).get(key)));
      }
      return map;
    }
    if (json instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) json).length(); i++) {
        list.add(fromJson(((JSONArray) json).get(i)));
      }
      return list;
    }
    // A JSON null becomes Java null, as the codec would hand it over.
    return json == JSONObject.NULL ? null : json;
  }
}
