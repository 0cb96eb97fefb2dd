package com.quanezo.redial;

/**
 * Started from the dial fragment's onActivityCreated. Posts INIT_FRAGMENTDIALRIGHTAWAY to the
 * fragment's mHandler, so that Original_OnCreate runs on the UI thread and the splash gives way
 * to the dial screen. SetFragment must be called before run; without a fragment it posts nothing.
 */
public class Thread_Init implements Runnable {

    Fragment_DialRightAway mFragment;

    public void SetFragment(Fragment_DialRightAway fg) {
        this.mFragment = fg;
    }

    @Override
    public void run() {
        if (mFragment != null) {
            mFragment.mHandler.sendEmptyMessage(PublicParam.INIT_FRAGMENTDIALRIGHTAWAY);
        }
    }
}
