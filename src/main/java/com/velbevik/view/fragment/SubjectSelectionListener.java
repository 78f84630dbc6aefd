package com.velbevik.view.fragment;

import java.util.Date;

/**
 * Host of the subject selection: the selected subject and its date range.
 */
public interface SubjectSelectionListener {
    String getSubject();

    void applySubject(String subject, Date startDate, Date endDate);
}
