/*
 * Contract for any object that can supply a serial string when asked.
 */
package app.h2.calrorel.h2app.controls.wizards.interfaces;

public interface ISerialProvider {
    String getSerial();
}
