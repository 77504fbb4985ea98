// Stand-in for HorizontalPicker (com.github.jhonnyx2012.horizontalpicker): told of each day picked.
package com.github.jhonnyx2012.horizontalpicker;

import org.joda.time.DateTime;

public interface DatePickerListener {
    void onDateSelected(DateTime dateSelected);
}
