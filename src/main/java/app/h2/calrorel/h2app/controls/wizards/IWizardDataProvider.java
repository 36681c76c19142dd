/*
 * Contract between Wizard and a step provider: page count, fragment and title per position,
 * navigation checks for the current position, the final result, and setters for Wizard's
 * callbacks.
 */
package app.h2.calrorel.h2app.controls.wizards;

import android.support.v4.app.Fragment;

public interface IWizardDataProvider<T> {
    T getResult();
    String getName(int position);
    int getCount();
    Fragment getItem(int position);
    boolean canGoNext(int currentPosition);
    boolean canGoPrevious(int currentPosition);
    CreateNodeWizard.IWizardStepStateChanged getListener();
    void setListener(CreateNodeWizard.IWizardStepStateChanged listener);
    void setChangeRequestListener(CreateNodeWizard.IWizardStepChangeRequestSubject listener);
}
