/*
 * An empty ViewModel with no state or behaviour of its own.
 */
package com.example.myapplication.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
