package com.zentetix.v2.androidlib;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A screen of the app, activity or fragment: its content, its dialogs and toasts, its data.
 */
public interface IAppView {

    ImageView.ScaleType SCALE_CENTER_CROP = ImageView.ScaleType.CENTER_CROP;

    View setContentView(int layoutRes, int rootId);

    void onCreateContentView();

    void showAlertDialog();

    void showAlertDialog2();

    void showOfflineToast();

    void showOfflineToast3();

    boolean haveNetConnection();

    void showAlertBoxForWIFI();

    CopyOnWriteArrayList<ConcurrentHashMap<String, String>> converter(Cursor cursor);

    CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json);

    int getDeviceWidth();

    int getDeviceHeight();

    void Log(String message);

    void handleExceptions(View errorView, View progressBar, String errorType);

    CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(
            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, String sectionKey);
}
