package com.zentetix.v2.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ManipulateDataSets {

    /**
     * Converts an ArrayList to a CopyOnWriteArrayList
     * 
     * @param arrList
     * @return
     */
    public static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> converListToCopyOnArrayList(
            ArrayList<HashMap<String, String>> arrList) {

        // A null list throws NullPointerException. ConcurrentHashMap rejects null keys and values,
        // so an entry holding either throws when copied.
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> list = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

        for (HashMap<String, String> map : arrList) {
            list.add(converMapToConcurrentMap(map));
        }

        return list;

    }

    /**
     * Converts a CopyOnWriteArrayList to an ArrayList
     * 
     * @param list
     * @return
     */
    public static ArrayList<HashMap<String, String>> converCopyOnArrayListToList(
            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> list) {

        ArrayList<HashMap<String, String>> arrList = new ArrayList<HashMap<String, String>>();

        for (ConcurrentHashMap<String, String> map : list) {
            arrList.add(converConcurrentMapToMap(map));
        }

        return arrList;

    }

    /**
     * Convert a ConcurrentHashMap into a regular HashMap
     * 
     * @param inMap
     * @return
     */
    public static HashMap<String, String> converConcurrentMapToMap(ConcurrentHashMap<String, String> inMap) {

        HashMap<String, String> outMap = new HashMap<String, String>();

        // Null or empty input gives a new empty map, never null.
        if (inMap == null || inMap.size() <= 0) {
            return outMap;
        }

        for (Map.Entry<String, String> en : inMap.entrySet()) {
            outMap.put(en.getKey(), en.getValue());
        }
        return outMap;
    }

    /**
     * Convert a regular HashMap into a ConcurrentHashMap
     * 
     * @param inMap
     * @return
     */
    public static ConcurrentHashMap<String, String> converMapToConcurrentMap(HashMap<String, String> inMap) {

        ConcurrentHashMap<String, String> outMap = new ConcurrentHashMap<String, String>();

        if (inMap == null || inMap.size() <= 0) {
            return outMap;
        }

        for (Map.Entry<String, String> en : inMap.entrySet()) {
            outMap.put(en.getKey(), en.getValue());
        }
        return outMap;
    }

    /**
     * get a sorted map by key or value; "byValue" swaps keys and values
     * before sorting
     * 
     * @param passedMap
     * @param method
     * @return
     */
    public static TreeMap<String, String> sortMap(HashMap<String, String> passedMap, String method) {
        // A null method throws NullPointerException. With "byValue", values become keys, and keys
        // that share a value collapse into one entry; which one survives depends on HashMap
        // iteration order.
        if (method.trim().equalsIgnoreCase("byValue")) {
            HashMap<String, String> temp = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : passedMap.entrySet()) {

                temp.put(entry.getValue(), entry.getKey());
            }
            passedMap = temp;

        }
        // Natural String order, which is case-sensitive and character by character: "B" sorts
        // before "a", and "10" before "9". A null key throws NullPointerException.
        Map<String, String> sorted = new TreeMap<String, String>(passedMap);
        // sort by keys (default is so)
        return (TreeMap<String, String>) sorted;

    }

    /**
     * Remove duplicates from a list based on the value of a key, keeping the
     * first occurrence
     * 
     * @param dataList
     * @param uniqueKey
     * @return
     */
    public static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> eliminateDuplicates(
            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataList, final String uniqueKey) {

        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> temp = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        try {

            // A null list, an empty key, or fewer than two entries returns the input list itself.
            if (StringsUtils.isNotEmpty(uniqueKey) && dataList != null && dataList.size() > 1) {

                String currentKey = null;

                ArrayList<String> currentKeysList = new ArrayList<String>();
                ArrayList<Integer> duplicatesIndexDumpList = new ArrayList<Integer>();

                for (int i = 0; i < dataList.size(); i++) {

                    // Maps lacking the key give null, and all such maps count as the same key, so
                    // only the first of them is kept.
                    currentKey = dataList.get(i).get(uniqueKey);

                    // A linear search in a list, so the work grows with the square of the list
                    // size.
                    if (!currentKeysList.contains(currentKey)) {
                        duplicatesIndexDumpList.add(i); // save index, is original
                        currentKeysList.add(currentKey);
                    } // else is just a dupe
                }
                // add the originals again
                for (Integer i : duplicatesIndexDumpList) {
                    // Keeps the first occurrences in their original order.
                    temp.add(dataList.get(i));

                }

                dataList = temp;

            }

        } catch (Exception ex) {
            // Any failure leaves dataList unassigned, so the input list is returned unchanged.
            ex.printStackTrace();
        }

        return dataList;

    }

    /**
     * Remove duplicates of a CopyOnWriteArrayList,
     * 
     * based on map equality; the order is not kept
     * 
     * @param input
     * @return
     */
    public static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> removeDuplicates(
            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> input) {

        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> temp = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

        java.util.HashSet<ConcurrentHashMap<String, String>> hs = new java.util.HashSet<ConcurrentHashMap<String, String>>();

        // A null input throws NullPointerException. Maps with the same entries are equal
        // regardless of insertion order, and only one copy of each is kept.
        hs.addAll(input);

        temp.addAll(hs);

        return temp;

    }

    /**
     * Sort hashmap by values; entries are removed from the passed map
     * 
     * @param passedMap
     * @return
     */
    public static LinkedHashMap<String, String> sortHashMapByValues(HashMap<String, String> passedMap) {

        // The entries are paired by walking the sorted values and taking the first key, in key
        // order, that holds each value. For example, {b=1, a=1, c=0} gives c=0, a=1, b=1. Every
        // matched key is removed, so the passed map ends up empty.
        List<String> mapKeys = new ArrayList<String>(passedMap.keySet());
        List<String> mapValues = new ArrayList<String>(passedMap.values());

        Collections.sort(mapValues);
        Collections.sort(mapKeys);

        LinkedHashMap<String, String> sortedMap = new LinkedHashMap<String, String>();

        Iterator<String> valueIt = mapValues.iterator();
        while (valueIt.hasNext()) {
            Object val = valueIt.next();
            Iterator<String> keyIt = mapKeys.iterator();

            while (keyIt.hasNext()) {
                Object key = keyIt.next();

                // A null value in the map throws NullPointerException here.
                String comp1 = passedMap.get(key).toString();
                String comp2 = val.toString();

                if (comp1.equals(comp2)) {
                    passedMap.remove(key);
                    // Dropping the matched key stops a later equal value from pairing with it
                    // again. The break right after keeps the modified list's iterator from being
                    // used again.
                    mapKeys.remove(key);
                    sortedMap.put((String) key, (String) val);
                    break;
                }
            }
        }

        return sortedMap;

    }

}
