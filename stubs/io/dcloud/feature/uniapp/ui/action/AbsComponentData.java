// Stand-in for the host SDK that loads these plug-ins: a component's page data; only its type is used.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
