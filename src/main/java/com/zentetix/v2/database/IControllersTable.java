/*
 * Gathers string keys such as "id", "visible" and "ordering" as constants. As interface fields
 * they are implicitly public static final, so any class can read them or implement the interface
 * to use them unqualified.
 */
package com.zentetix.v2.database;

public interface IControllersTable {
   
    public String ID = "id";
    public String CONTROLLER = "android_controller";
    public String COMPONENT = "component";
    public String VISIBLE = "visible";
    public String ORDERING = "ordering";
    public String HAS_DISTANCE = "has_distance";
    public String HAS_INTERNAL_LOGIN = "has_internal_login";
    public String HAS_LOGIN = "has_login";
    public String ICOKEY = "icon_key";
    public String SELECTED_ICOKEY="selected_icon_key";
    public String TITLEKEY = "title_key";
    public String ACTIVE = "active";
    public String HAS_DETAIL = "has_detail";
    public String CLASS_COMPONENT = "class_component";
    
}
