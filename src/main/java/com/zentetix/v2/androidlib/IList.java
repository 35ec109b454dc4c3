package com.zentetix.v2.androidlib;

import com.zentetix.v2.exceptions.ItemNotFoundException;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list screen: its rows online and offline, its paging state, the detail a push opens.
 */
public interface IList {

    void setVariablesForDataSets();

    int getRowLayout();

    void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet);

    void offlineListView();

    void resetParams();

    String getUniqueId(int id) throws ItemNotFoundException;

    void removePushExtras();

    void startActivityByPush(String activityClassName);
}
