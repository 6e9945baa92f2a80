// Stand-in for the host SDK that loads these plug-ins: a container component; only its type is used.
package io.dcloud.feature.uniapp.ui.component;

public abstract class AbsVContainer {
}
