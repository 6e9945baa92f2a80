/*
 * Checks two page-level plug-ins by the exact lines ExampleHost prints: WebViewExModule.init on a
 * web view registered under the ref "web", and LifeCycleComponent across the activity round that
 * --cycle drives.
 */
package com.lordavia.mikite.uniplugin_meiguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordavia.mikite.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PageComponentsTest {
    @Test
    public void webViewInitLetsMediaPlayWithoutAGesture() throws Exception {
        ExampleHost host = new ExampleHost();

        host.run("WebViewExModule", "init", "[{\"nvue_ref\":\"web\"}]", "--webview=web");

        // The host prints the setting both before and after the call, so this sequence shows init
        // turned it from true to false, with a single callback line in between.
        assertEquals(Arrays.asList("webview: {\"mediaPlaybackRequiresUserGesture\":true}", "callback: {}",
                "webview: {\"mediaPlaybackRequiresUserGesture\":false}"), host.printed);
    }

    @Test
    public void lifeCycleComponentPassesActivityEventsToThePage() throws Exception {
        ExampleHost host = new ExampleHost();

        host.run("LifeCycleComponent", "--cycle");

        assertEquals("activityStart activityResume activityPause activityStop activityStart activityResume",
                host.printed.stream().map(line -> line.replaceAll(".*\"event\":\"(\\w+)\".*", "$1")).collect(Collectors.joining(" ")));
    }
}
