/*
 * Declares the actions the student home screen's presenter can be asked to run.
 */
package com.welronor.drrajuvyas.student.mvp;

public interface StudentHomePresenterContract {

    void registerForFcm();
    void loadStudentContent();
    void createStudentTag();
}
