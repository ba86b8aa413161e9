/*
 * Callback for a clicked CodedLabel day that also supplies a byte code.
 */
package com.talmelio.v2.basecal.listener;

import com.talmelio.v2.basecal.model.CodedLabel;

public interface DayListener {

    void onDayClick(CodedLabel day);

    byte getDayCode();
}
