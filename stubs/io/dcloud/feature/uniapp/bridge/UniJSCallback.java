// Stand-in for the host SDK that loads these plug-ins: a page script callback that a module answers.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Hands data to page script and ends the callback. */
    void invoke(Object data);

    /** Hands data to page script and keeps the callback for more. */
    void invokeAndKeepAlive(Object data);
}
