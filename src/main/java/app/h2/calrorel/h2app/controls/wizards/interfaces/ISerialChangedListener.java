/*
 * Callback contract that passes a listener the new serial together with its node type.
 */
package app.h2.calrorel.h2app.controls.wizards.interfaces;

import de.calrorel.h2.api.bos.NodeType;

public interface ISerialChangedListener {
    void onSerialChanged(String newSerial, NodeType nodeType);
}
