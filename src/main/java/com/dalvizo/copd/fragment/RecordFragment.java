/*
 * Picks which child screen fills the record tab from the locally stored user, and swaps it into
 * record_frame only when that choice changes. onResume and both bus events go through showRecords.
 * It reads the first UserInfoDbModel row, compares the wanted kind with the fragment already in
 * the frame, and replaces it only on a mismatch. The bus registration lasts from onCreate to
 * onDestroy, so events that arrive while the tab is stopped still trigger a swap.
 */
package com.dalvizo.copd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.PlayEvent;
import com.dalvizo.copd.api.RecordEvent;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.squareup.otto.Subscribe;

import org.litepal.crud.DataSupport;

/**
 * The record tab: AddDeviceFragment while the logged-in user has no 准纳器 (type 10) bound,
 * DeviceRecordFragment otherwise. It chooses again on resume and when a device is bound
 * (PlayEvent) or unbound (RecordEvent).
 */
public class RecordFragment extends BaseFragment {
    private EventPoster eventPoster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventPoster = new EventPoster();
        eventPoster.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept once inflated, so a recreated view returns the same layout instead of
        // inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.record_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showRecords(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventPoster.unregister(this);
    }

    @Subscribe
    public void bindDeviceEvent(PlayEvent event) {
        showRecords(event);
    }

    @Subscribe
    public void delBindDeviceEvent(RecordEvent event) {
        showRecords(null);
    }

    /** A device view made for a bind hears of it once its view is made, so it syncs that device on resume. */
    private void showRecords(PlayEvent bound) {
        UserInfoDbModel user = DataSupport.findFirst(UserInfoDbModel.class);
        // A missing user counts as having a device, so the device view is shown. Otherwise the
        // test is a substring match on the string form of the bound types, and a null value
        // becomes "null", which yields the add-device view.
        boolean noDevice = user != null && !String.valueOf(user.getBindDeviceTypes()).contains("10");
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.record_frame);
        // instanceof binds tighter than ==, so this returns early when the frame already holds the
        // wanted kind. Without it, every resume would recreate the child.
        if (shown != null && shown instanceof AddDeviceFragment == noDevice) {
            return;
        }
        Fragment next = noDevice ? new AddDeviceFragment() : new DeviceRecordFragment();
        // commitNow runs the replace before returning, so next is already added when it is handed
        // the bind event. Allowing state loss lets the swap run even when a bus event arrives
        // after the state has been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.record_frame, next).commitNowAllowingStateLoss();
        if (bound != null && next instanceof DeviceRecordFragment) {
            ((DeviceRecordFragment) next).bindDeviceEvent(bound);
        }
    }
}
