/*
 * Drives a paged wizard on a ViewPager inside rootView, taking pages, titles, navigation checks
 * and the result from an IWizardDataProvider. Swiping is blocked, so pages change only through the
 * Next and Back buttons or the provider's moveNext and movePrevious requests. Each of these is
 * checked against canGoNext or canGoPrevious for the current page. The wizard registers itself as
 * the provider's listener and dims a button to alpha 0.2 while its move is not allowed. On the
 * last page Next shows the finish text and hands getResult to the completed listener.
 */
package app.h2.calrorel.h2app.controls.wizards;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.h2.calrorel.h2app.R;

public class Wizard<T> implements CreateNodeWizard.IWizardStepStateChanged, CreateNodeWizard.IWizardStepChangeRequestSubject {
    private View rootView;
    private ViewPager pager;
    private WizardAdapter adapter;
    private FragmentManager fragmentManager;
    private IWizardCompleted<T> completedListener;
    private IWizardMessage messageListener;
    private IWizardDataProvider<T> dataProvider;
    private View nextBtn;
    private View previousBtn;
    private Activity context;
    private String finishText;
    private String nextText;
    private TextView nextBtnLabel;

    public Wizard(View rootView, String finishText, IWizardDataProvider<T> wizardDataProvider, IWizardCompleted<T> completedListener, IWizardMessage messageListener, FragmentManager fragmentManager, Activity context) {
        this.rootView = rootView;
        this.dataProvider = wizardDataProvider;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.finishText = finishText;
        this.nextText = rootView.getContext().getResources().getString(R.string.next);
        this.completedListener = completedListener;
        this.messageListener = messageListener;
        pager = (ViewPager) rootView.findViewById(R.id.wizard_viewer_pager);
        nextBtn = rootView.findViewById(R.id.wizard_next);
        previousBtn = rootView.findViewById(R.id.wizard_previous);
        TextView t = (TextView) rootView.findViewById(R.id.wizard_previous_text);
        t.setText(rootView.getContext().getResources().getString(R.string.back));

        adapter = new WizardAdapter(fragmentManager);

        nextBtnLabel = (TextView) rootView.findViewById(R.id.wizard_next_label);
        nextBtnLabel.setText(nextText);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Refreshes both buttons for the new page before the label and Back alpha are set.
                wizardStepStateChanged();

                // With five pages, position 4 shows finishText and positions 0 to 3 show the
                // "next" text.
                if (position == adapter.getCount()-1) {
                    nextBtnLabel.setText(finishText);
                } else {
                    nextBtnLabel.setText(nextText);
                }

                if (position == 0) {
                    previousBtn.setAlpha(0.2f);
                } else {
                    previousBtn.setAlpha(1f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // swiping is disabled; pages change only through the buttons
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        pager.setAdapter(adapter);

        // A limit above the page count keeps every page alive at once (5 pages give 6), so the
        // provider creates each step fragment before getResult needs it.
        pager.setOffscreenPageLimit(adapter.getCount() + 1);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page Next builds the result and hands it to the listener, once
                // canGoNext allows it.
                if (pager.getCurrentItem() == adapter.getCount()-1) {
                    if (!adapter.canGoNext()) {
                        return;
                    }
                    final T result = dataProvider.getResult();
                    // A null completed listener makes the final Next do nothing once the result is
                    // built.
                    if (completedListener != null) {
                        completedListener.onCompleted(result);
                    }
                } else {
                    if (adapter.canGoNext()){
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    }
                }
            }
        });

        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.canGoPrevious()) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
            }
        });

        // Registered after the adapter is set; the call that follows sets the starting alpha of
        // both buttons for page 0.
        dataProvider.setListener(this);
        dataProvider.setChangeRequestListener(this);
        wizardStepStateChanged();
    }

    public WizardAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void wizardStepStateChanged() {
        // Changes only appearance; the buttons stay clickable, and their handlers re-check the
        // same conditions.
        if (!adapter.canGoNext()) {
            nextBtn.setAlpha(0.2f);
        } else {
            nextBtn.setAlpha(1f);
        }

        if (!adapter.canGoPrevious()) {
            previousBtn.setAlpha(0.2f);
        } else {
            previousBtn.setAlpha(1f);
        }
    }

    @Override
    public void moveNext() {
        if (adapter.canGoNext()) {
            // Animated, unlike the button moves.
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
    }

    @Override
    public void movePrevious() {
        if (adapter.canGoPrevious()) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }
    }

    public class WizardAdapter extends FragmentPagerAdapter {

        public WizardAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return dataProvider.getItem(position);
        }

        @Override
        public int getCount() {
            return dataProvider.getCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return dataProvider.getName(position);
        }

        /**
         * Asks the provider about the page now shown in the pager.
         */
        public Boolean canGoNext() {
            return dataProvider.canGoNext(pager.getCurrentItem());
        }

        public Boolean canGoPrevious() {
            // The first page never allows going back, whatever the provider says.
            if ((pager.getCurrentItem() == 0)){
                return false;
            } else {
                return dataProvider.canGoPrevious(pager.getCurrentItem());
            }
        }
    }

    /**
     * Carries text to show to the user.
     */
    public interface IWizardMessage {
        void showMessage(String message);
    }

    /**
     * Receives the result built on the final Next.
     */
    public interface IWizardCompleted<T> {
        void onCompleted(final T result);
    }
}
