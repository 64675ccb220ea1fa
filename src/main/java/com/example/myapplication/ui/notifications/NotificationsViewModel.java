/*
 * Holds one text value set to a fixed string at construction and hands it out as LiveData, so
 * observers cannot change it.
 */
package com.example.myapplication.ui.notifications;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class NotificationsViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public NotificationsViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("dcvbfgxbnfg");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
