/*
 * Runs one plug-in class inside a Robolectric sandbox the way the hybrid-app host would. The
 * constructor builds a host activity, a page instance and a provider for picked files. run()
 * parses one command, sets permissions and fakes from its options, creates the module or
 * component, and calls one of its script-facing methods. Each callback parameter gets a callback
 * that prints under the parameter's name, and call() then pumps the main looper and answers
 * started screens until a callback ends. Every printed line is kept in printed for last() to
 * search, and options and the ended flag carry across run() calls on one host.
 */
package com.lordavia.mikite.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lordavia.mikite.uniplugin_meiguanjia.Crop_AppProxy;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The example host: does the hybrid-app host's part for these plug-ins under Robolectric, and answers for the
 * user and the device as its options say. See README for the command and its options.
 */
public class ExampleHost {
    /**
     * Tried in this order by findClass; the trailing dot lets a bare class name be appended, so
     * "UnZipModule" is found in the zip package after the first lookup fails.
     */
    private static final String[] PACKAGES = {"com.lordavia.mikite.uniplugin_ioext.", "com.lordavia.mikite.uniplugin_zip.",
            "com.lordavia.mikite.uniplugin_meiguanjia."};
    private static final String PICKED_FILES = "example.files";
    /**
     * Upper bound on how long call() waits for a callback to end: 15 s.
     */
    private static final long CALLBACK_WAIT_MS = 15000;

    /** Every line printed: "return: JSON", "<callback parameter>: JSON", "globalEvent: JSON", "webview: JSON". */
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    /**
     * Kept so that --cycle can drive the activity after the call.
     */
    private final ActivityController<HostActivity> controller;
    private final HostActivity activity;
    /**
     * One page instance shared by whatever this host creates; its global event listener prints
     * globalEvent lines.
     */
    private final WXSDKInstance instance;
    /**
     * Options from every run() call on this host, where a later value replaces an earlier one for
     * the same key; a bare --flag maps to an empty string.
     */
    private final Map<String, String> options = new HashMap<>();
    /**
     * Set by a callback's invoke, possibly on another thread, hence volatile; it is never reset,
     * so once one callback has ended, later calls on the same host do not wait.
     */
    private volatile boolean callbackEnded;

    /** The host's activity: forwards activity results and permission answers to the module. */
    public static class HostActivity extends FragmentActivity {
        /**
         * Set by run() only when the target is a module; while it is null, results are still
         * handled by the activity but reach no plug-in.
         */
        UniModule module;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (module != null) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (module != null) {
                module.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /** Stands in for the device's document picker: serves a picked file with its MIME type. */
    public static class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The type is guessed from the file name's extension alone, e.g. /tmp/note.txt gives
            // text/plain; an unknown extension gives null.
            return URLConnection.guessContentTypeFromName(uri.getPath());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI's path is taken as an absolute file path, as answerDevice builds it; a
            // missing file throws FileNotFoundException to the reader.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only getType and openFile serve anything; queries and writes return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Stands in for the device's video decoder: any video has the --frame image as its frame, with that image's
     * width and height and a duration of one second. Registered in robolectric.properties.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class FrameDecoder extends ShadowMediaMetadataRetriever {
        /**
         * Reassigned by every run() from --frame, or set to null without it, so a run never
         * inherits an earlier run's frame.
         */
        static Bitmap frame;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            // With no frame nothing is registered for the path, so it has neither metadata nor
            // frames.
            if (frame != null) {
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(frame.getWidth()));
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(frame.getHeight()));
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
                // The single frame sits at 500,000 µs, half-way through the 1000 ms duration.
                addFrame(path, 500_000L, frame);
            }
            super.setDataSource(path);
        }

        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
                                              MediaMetadataRetriever.BitmapParams params) {
            // Fits the registered frame inside dstWidth x dstHeight, keeping its shape, by taking
            // the smaller ratio: a 640x480 frame into 320x320 gives scale min(0.5, 0.667) = 0.5,
            // so the result is 320x240.
            Bitmap full = getFrameAtTime(timeUs, option, params);
            float scale = Math.min((float) dstWidth / full.getWidth(), (float) dstHeight / full.getHeight());
            return Bitmap.createScaledBitmap(full, Math.round(full.getWidth() * scale), Math.round(full.getHeight() * scale), true);
        }
    }

    /** The command line's run: the words come in the system property example.args. */
    @RunWith(RobolectricTestRunner.class)
    public static class Command {
        @Test
        public void run() throws Exception {
            // The words travel as a JSON string array because the runner creates this class itself
            // and passes it no arguments.
            new ExampleHost().run(JSON.parseArray(System.getProperty("example.args"), String.class).toArray(new String[0]));
        }
    }

    public static void main(String[] args) {
        // Command runs under the Robolectric runner, which provides the Android sandbox the host
        // needs; any failure prints its trace and makes the exit code 1.
        System.setProperty("example.args", JSON.toJSONString(args));
        Result result = JUnitCore.runClasses(Command.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public ExampleHost() {
        // The application is set up first, then the provider is registered under PICKED_FILES,
        // then the activity goes through setup (create, start, resume); only after that is the
        // page instance made on it.
        new Crop_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(PickedFiles.class, PICKED_FILES);
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        activity = controller.get();
        instance = new WXSDKInstance(activity);
        instance.globalEventListeners.add(callback("globalEvent"));
    }

    /**
     * Runs one command: CLASS [METHOD [ARGS]] [--option=value ...], where ARGS is a JSON array of the method's
     * arguments, callbacks left out: the host makes each UniJSCallback parameter itself.
     */
    public void run(String... words) throws Exception {
        // Words starting with -- are options split at the first =, so --pick=/a=b gives pick ->
        // /a=b; the remaining words keep their order: class, method, JSON arguments.
        List<String> plain = new ArrayList<>();
        for (String word : words) {
            if (word.startsWith("--")) {
                String[] option = word.substring(2).split("=", 2);
                options.put(option[0], option.length > 1 ? option[1] : "");
            } else {
                plain.add(word);
            }
        }
        // Storage starts granted only for the default or --permissions=granted. Any other value,
        // such as grant or deny, starts it denied so the module must prompt, and answerDevice then
        // answers the prompt by that same value.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (options.getOrDefault("permissions", "granted").equals("granted")) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        }
        // Decoded from its file on every run; decodeFile gives null for an unreadable file, which
        // leaves the decoder without a frame.
        FrameDecoder.frame = options.containsKey("frame") ? BitmapFactory.decodeFile(options.get("frame")) : null;
        // The web view is rendered and printed before the target exists, so its first settings
        // line can be compared with the one printed after the call.
        WebView webView = options.containsKey("webview") ? renderWebView(options.get("webview")) : null;

        // A command with no class word throws IndexOutOfBoundsException here.
        Class<?> type = findClass(plain.get(0));
        Object target;
        // A component is built with the page instance, no parent and empty component data, then
        // given its view. A module needs a no-argument constructor and gets the page instance
        // through both fields and the activity for results.
        if (UniComponent.class.isAssignableFrom(type)) {
            UniComponent component = (UniComponent) type.getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                    .newInstance(instance, null, new AbsComponentData());
            component.createView();
            target = component;
        } else {
            UniModule module = (UniModule) type.getConstructor().newInstance();
            module.mUniSDKInstance = instance;
            module.mWXSDKInstance = instance;
            activity.module = module;
            target = module;
        }
        // With no method word only the object is made, which is enough for a component that reacts
        // to activity events; with no ARGS word the method gets no JSON arguments.
        if (plain.size() > 1) {
            call(target, plain.get(1), plain.size() > 2 ? JSON.parseArray(plain.get(2)) : new JSONArray());
        }
        if (webView != null) {
            printWebView(webView);
        }
        // Drives the activity through pause, stop, start and resume after the call, so anything
        // listening to it sees one full round to the background and back.
        if (options.containsKey("cycle")) {
            controller.pause().stop().start().resume();
        }
    }

    /** The JSON of the last line printed under name, or null. */
    public JSONObject last(String name) {
        // The lock is held because iterating a synchronized list requires it, and callbacks on
        // other threads may add lines meanwhile.
        synchronized (printed) {
            for (int i = printed.size() - 1; i >= 0; i--) {
                // The search runs from the end so the newest line wins; including ": " in the
                // prefix stops a name from matching a longer name that merely starts with it.
                if (printed.get(i).startsWith(name + ": ")) {
                    return JSON.parseObject(printed.get(i).substring(name.length() + 2));
                }
            }
        }
        return null;
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        // The first package that holds the class wins; only after every prefix fails is the name
        // tried as it stands, and that last failure is thrown.
        for (String prefix : PACKAGES) {
            try {
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException e) {
                // try the next plug-in's package
            }
        }
        return Class.forName(name);
    }

    private void call(Object target, String methodName, JSONArray args) throws Exception {
        // Only public methods marked @UniJSMethod count, inherited ones included; with overloads,
        // the first one getMethods lists is taken, in no fixed order.
        Method method = Arrays.stream(target.getClass().getMethods())
                .filter(m -> m.getName().equals(methodName) && m.isAnnotationPresent(UniJSMethod.class))
                .findFirst().orElseThrow(() -> new NoSuchMethodException(methodName));
        Parameter[] parameters = method.getParameters();
        Object[] values = new Object[parameters.length];
        boolean waits = false;
        int next = 0;
        for (int i = 0; i < parameters.length; i++) {
            // A callback parameter gets a printing callback named after the parameter as
            // reflection reports it, which is the source name only if parameter names were kept at
            // compile time. Every other parameter takes the next JSON argument converted to its
            // type, or null once they run out. For example, (JSONObject options, UniJSCallback
            // callback) with [{}] gets {} plus a callback printing as "callback"; extra JSON
            // arguments are ignored.
            if (parameters[i].getType() == UniJSCallback.class) {
                values[i] = callback(parameters[i].getName());
                waits = true;
            } else {
                values[i] = next < args.size() ? args.getObject(next, parameters[i].getType()) : null;
                next++;
            }
        }
        // Methods run on the main thread, whatever their uiThread says; callbacks from other threads and
        // through the main looper are waited for, until one ends or the wait runs out.
        Object result = method.invoke(target, values);
        // Only non-void methods print a return line, and they print it even when the value is
        // null.
        if (method.getReturnType() != void.class) {
            print("return", result);
        }
        // Waits only if a callback was handed over. Each round answers started screens, runs what
        // is queued on the main looper, then sleeps 20 ms. The loop stops when an invoke sets
        // callbackEnded, or after 15 s without any error.
        long deadline = System.currentTimeMillis() + CALLBACK_WAIT_MS;
        while (waits && !callbackEnded && System.currentTimeMillis() < deadline) {
            answerDevice();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Answers the permission prompt and the screens that the module started, as the options say. */
    private void answerDevice() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started;
        // Drains every screen started for a result, including any the module starts while handling
        // an earlier result in this same loop.
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            // Any screen not handled below is answered as cancelled with no data.
            int resultCode = Activity.RESULT_CANCELED;
            Intent data = null;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                String[] asked = started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                // Only --permissions=grant grants the asked permissions, both in the app and in
                // the answer; every other value answers all of them denied.
                boolean grant = "grant".equals(options.get("permissions"));
                if (grant) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                }
                int[] answers = new int[asked.length];
                Arrays.fill(answers, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                resultCode = Activity.RESULT_OK;
                // The answer carries the asked names and one result per name, under the extras of
                // the platform's permission request.
                data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers);
            } else if (Intent.ACTION_OPEN_DOCUMENT.equals(started.intent.getAction())) {
                String picked = options.get("pick");
                if (picked != null && !picked.equals("cancel")) {
                    resultCode = Activity.RESULT_OK;
                    data = new Intent().setData(Uri.parse("content://" + PICKED_FILES + new File(picked).getAbsolutePath()));
                }
            } else if (!"cancel".equals(options.get("crop"))) {
                // Any other screen is really started: its activity class is built with the intent
                // and set up, so it runs its own code, and whatever result it set comes back.
                // --crop=cancel skips this and leaves the screen cancelled.
                Class<? extends Activity> screenClass = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                ShadowActivity screen = shadowOf(Robolectric.buildActivity(screenClass, started.intent).setup().get());
                resultCode = screen.getResultCode();
                data = screen.getResultIntent();
            }
            // Delivered to the host activity, whose onActivityResult passes it on to the module
            // when one is set.
            shadow.receiveResult(started.intent, resultCode, data);
        }
    }

    /** Renders a web-view component under ref on the page: its host view is a layout holding a WebView. */
    private WebView renderWebView(String ref) {
        // The component's host view is the layout rather than the WebView itself, so code that
        // finds the component by ref must look inside the layout.
        FrameLayout layout = new FrameLayout(activity);
        WebView webView = new WebView(activity);
        layout.addView(webView);
        WXComponent component = new WXComponent() {
            {
                mHost = layout;
            }
        };
        // Registered under the page instance's id and the --webview ref, so looking up that pair
        // on the render manager finds this component.
        WXSDKManager.getInstance().getWXRenderManager().registerComponent(instance.getInstanceId(), ref, component);
        printWebView(webView);
        return webView;
    }

    private void printWebView(WebView webView) {
        // Prints only one setting: whether media playback needs a user gesture.
        print("webview", Collections.singletonMap("mediaPlaybackRequiresUserGesture", webView.getSettings().getMediaPlaybackRequiresUserGesture()));
    }

    private UniJSCallback callback(String name) {
        // invoke prints and ends call()'s wait; invokeAndKeepAlive only prints, so the wait goes
        // on.
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                print(name, data);
                callbackEnded = true;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                print(name, data);
            }
        };
    }

    private void print(String name, Object data) {
        // Each line is the name, ": " and the data as JSON, e.g. return: {"code":"success"}; it
        // goes both to standard output and to printed.
        String line = name + ": " + JSON.toJSONString(data);
        System.out.println(line);
        printed.add(line);
    }
}
