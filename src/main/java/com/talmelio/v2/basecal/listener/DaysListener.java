/*
 * Callback receiving a loaded list of CodedLabel days with their DayListener.
 */
package com.talmelio.v2.basecal.listener;

import com.talmelio.v2.basecal.model.CodedLabel;

import java.util.List;

public interface DaysListener {

    void onDaysLoaded(List<CodedLabel> days, DayListener listener);
}
