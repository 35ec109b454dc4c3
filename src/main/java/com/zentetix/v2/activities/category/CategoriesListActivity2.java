/*
 * Shows a component's categories as a list. Rows are fetched page by page from a REST endpoint and
 * stored in the app_categories table, and the stored rows are shown when there is no network. When
 * rows carry child and tree-break fields, the list works as a tree: tapping a parent pushes a
 * breadcrumb tab and loads its children, tapping a leaf opens a controller activity, and tapping a
 * breadcrumb tab trims the trail and reloads that level. Network loads go through
 * CategoryRestAsyncTask, which parses the response with parseJSON, posts onPrePostExecute to build
 * or extend the adapter, and then writes rows and deletions to the database. Shared fields such as
 * genericLoad, ptrTriggered, loadMore, nextDataUrl and isDataLoading tell the task what kind of
 * load is running, so the listeners set them before they start a task.
 */
package com.zentetix.v2.activities.category;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Fenronex.DBHelperExtended;
import com.Fenronex.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.ClassUtils;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.ManipulateDataSets;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.tabwidget.SingleTabView;
import com.zentetix.v2.widgets.tabwidget.TabIndicatorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields used here but not declared here (in, component, row, mListView, tableHeader, tableFooter,
 * genericLoad, loadMore, nextDataUrl, isDataLoading, mOnlineDataSet, mOfflineDataSet and others)
 * come from ZenteTixListActivity. This class wires listeners and the category task around that
 * shared state.
 */
public class CategoriesListActivity2 extends ZenteTixListActivity {

    /**
     * A null adapter makes the next onPrePostExecute build a fresh one, which gets the see-all
     * row. A non-null adapter survives only for page fetches, which append to it.
     */
    private CategoryArrayAdapter categoryArrayAdapter;
    /**
     * categoryTask loads a whole level and loadMoreTask fetches the next page. Each is cancelled
     * before it is replaced and in onDestroy, so a late result from an old request does not reach
     * the list.
     */
    private CategoryRestAsyncTask categoryTask, loadMoreTask;
    /**
     * Sent as the hasicon query parameter; it becomes "1" only when the icon setting says yes.
     */
    private String hasIcon = "0";
    protected boolean isHeaderTitleUpperCase;
    protected String hasDetails = "";
    /**
     * isMulticategory is only ever set to true in this class, by parseJSON or offlineListView,
     * after they inspect the first row. hasSeeAllRow comes from the has_see_all_row setting.
     */
    private boolean isMulticategory, hasSeeAllRow;
    /**
     * Rewritten by every CategoryRestAsyncTask constructor, so it holds the parent id of the most
     * recently created task. Pull-to-refresh and page fetches reuse it.
     */
    private String mParentId = "0";
    protected String classPathName = "";
    protected Cursor cursor;
    /**
     * Nothing in this class resets it to false. After the first row tap, setTopTabBar stops
     * collapsing the breadcrumb to Home only.
     */
    private boolean isListItemClicked;
    /**
     * Breadcrumb entries below Home, in the order they were opened. Each entry is a map with name
     * and uniqueid.
     */
    private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mTabDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
    /**
     * Tab views from the last manageTabs call made by a row tap. getParentName indexes into this
     * list.
     */
    private List<SingleTabView> currentTabs = new ArrayList<SingleTabView>();

    /**
     * The listeners and the first load are all set up by onCreateContentView, right after the base
     * setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateContentView();
    }

    /**
     * Reads settings and intent extras, wires the retry, refresh, row-click and scroll listeners,
     * then starts the root load or falls back to stored rows. Any exception here is only printed
     * and the progress bar is dismissed.
     */
    @Override
    public void onCreateContentView() {
        try {
            component = in.getStringExtra("component");

            hasDetails = in.getStringExtra("hasDetailViewActivity");
            row = getRowLayout();

            // Only "yes" in any case turns the row on. It is still only shown in multilevel lists,
            // because addSeeAllMap also checks isMulticategory.
            if ((IPConstants.app_settings.containsKey("has_see_all_row"))) {
                String boolIcon = IPConstants.app_settings.get("has_see_all_row");
                if (StringsUtils.isNotEmpty(boolIcon) && boolIcon.equalsIgnoreCase("yes")) {
                    hasSeeAllRow = true;
                }
            }

            // Same check for icons. The result is sent to the server as hasicon=1 instead of the
            // default 0.
            if ((IPConstants.app_settings.containsKey("app_std_category_level_has_icon"))) {
                String boolIcon = IPConstants.app_settings.get("app_std_category_level_has_icon");
                if (StringsUtils.isNotEmpty(boolIcon) && boolIcon.equalsIgnoreCase("yes")) {
                    this.hasIcon = "1";
                }
            }

            if (mappa != null) {
                mappa.setVisibility(View.INVISIBLE);
            }
            // The back button is shown and wired only when the screen was opened from the
            // dashboard.
            if (isFromDashBoard && mBackButton != null) {
                mBackButton.setVisibility(View.VISIBLE);
                mBackButton.setOnClickListener(backListener);
                if (isFromDashBoard) {
                    mBackButton.setIcon("f00a");
                }
            }

            setVisibilityOfLeftMenu();

            // Every component whose name contains "products" shares one background key. Any other
            // component gets its own key; for example, "news" gives app_custom_news_bg. The image
            // is loaded only if that key exists in the settings.
            if (StringsUtils.isNotEmpty(component)) {
                String bgKey = "";
                if (component.contains("products")) {
                    bgKey = "app_custom_products_bg";
                } else {
                    bgKey = "app_custom_" + component + "_bg";
                }
                if (IPConstants.app_settings.containsKey(bgKey)) {
                    bgContainer.loadImage(IPConstants.app_settings.get(bgKey), true, null);
                }

            }

            // Retry does nothing but record haveNet = false while there is still no connection.
            // With a connection it hides the offline panel, shows progress and restarts the load.
            tvRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (haveNetConnection()) {
                        haveNet = true;
                        genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
                        ptrTriggered = false;

                        if (offlineBody != null) {
                            offlineBody.setVisibility(View.GONE);
                        }
                        if (pBarLayout != null) {
                            showPBar();
                        }

                        if (categoryTask != null) {
                            categoryTask.cancel(true);
                        }

                        // Retry always starts over at root id "0", whatever level was shown
                        // before, and this also resets mParentId.
                        categoryTask = new CategoryRestAsyncTask("0", genericLoad);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                SDK11.executeOnThreadPool(categoryTask, categoryTask.setupRequest());
                            } else {
                                categoryTask.execute(categoryTask.setupRequest());
                            }
                        } catch (RejectedExecutionException e) {
                        }

                    } else {
                        haveNet = false;
                    }
                }
            });

            if (!isMulticategory) {
                setTableHeaderTitle(component);
            }

            // Pull-to-refresh reloads the current level, stamping the pull header with the current
            // date and time first.
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                    String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);

                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    // ptrTriggered makes onPrePostExecute drop the old adapter and makes
                    // offlineListView show the offline toast. resetParams then clears the paging
                    // state and, when offline, empties mParentId.
                    ptrTriggered = true;
                    resetParams();

                    if (categoryTask != null) {
                        categoryTask.cancel(true);
                    }
                    // Online, this reloads mParentId. Offline, resetParams has just made mParentId
                    // empty, so the task hands an empty id to offlineListView, which works out the
                    // parent from the current tab.
                    categoryTask = new CategoryRestAsyncTask(mParentId, genericLoad);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            SDK11.executeOnThreadPool(categoryTask, categoryTask.setupRequest());
                        } else {
                            categoryTask.execute(categoryTask.setupRequest());
                        }
                    } catch (RejectedExecutionException e) {
                    }
                }
            });

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    try {
                        isListItemClicked = true;
                        if (in == null) {
                            in = getIntent();
                        }

                        // The controller named by the android_controller extra is resolved once
                        // here. The see-all row, flat lists and offline leaves use it; online
                        // leaves look their controller up in the database instead.
                        String componentClassName = in.getStringExtra("android_controller");
                        componentClassName = ClassUtils.getFullClassPath(mContext, componentClassName, component);
                        int threshold = 0;

                        if (haveNetConnection()) {
                            if (isMulticategory) {

                                // With the see-all row, adapter row 0 is that artificial row, so
                                // real rows start at position 1.
                                if (hasSeeAllRow) {
                                    threshold = 1;
                                }

                                // With the "see all" row, the adapter's row 0 is the artificial
                                // entry (the list header is removed in this mode), and positions
                                // below the threshold go to the else branch below. Subtracting the threshold from id maps an adapter row
                                // back to the data set row, because addSeeAllMap prepends its
                                // entry only to the adapter's copy of the list.
                                if (position >= threshold) {
                                    ConcurrentHashMap<String, String> map = getRowMap(NumberUtils.safeLongToInt(id) - threshold);

                                    String break_tree = map.get("break_category_tree");
                                    String childrens = map.get("childrens");
                                    String name = map.get("name");
                                    String parentId = map.get("parent_id");
                                    String uniqueId = map.get("uniqueid");
                                    // A row missing any of these five fields is ignored without
                                    // feedback.
                                    if (StringsUtils.isNotEmpty(break_tree) && StringsUtils.isNotEmpty(childrens) && StringsUtils.isNotEmpty(name)
                                            && StringsUtils.isNotEmpty(parentId) && StringsUtils.isNotEmpty(uniqueId)) {
                                        // A row is a leaf when break_category_tree is "1",
                                        // whatever its child count. Otherwise it is a leaf only
                                        // when childrens is "0". For example, break "0" with
                                        // childrens "3" drills down, while break "1" with
                                        // childrens "3" opens the leaf screen.
                                        boolean goLeaf = false;
                                        if (break_tree.equals("1")) {
                                            goLeaf = true;
                                        } else {
                                            if (childrens.equals("0")) {
                                                goLeaf = true;
                                            }
                                        }

                                        // Drilling down pushes a breadcrumb tab, then cancels both
                                        // tasks so that a late page from the previous level cannot
                                        // be appended to the new list.
                                        if (!goLeaf) {
                                            ConcurrentHashMap<String, String> tabMap = new ConcurrentHashMap<String, String>();
                                            tabMap.put("name", name);
                                            tabMap.put("uniqueid", uniqueId);

                                            currentTabs = manageTabs(tabMap, parentId, "");

                                            if (categoryTask != null) {
                                                categoryTask.cancel(true);
                                            }
                                            if (loadMoreTask != null) {
                                                loadMoreTask.cancel(true);
                                            }

                                            // genericLoad is set with the same arguments as the
                                            // initial root load before the child level is fetched.
                                            // The new task also makes uniqueId the current
                                            // mParentId.
                                            genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
                                            categoryTask = new CategoryRestAsyncTask(uniqueId, genericLoad);
                                            try {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                    SDK11.executeOnThreadPool(categoryTask, categoryTask.setupRequest());
                                                } else {
                                                    categoryTask.execute(categoryTask.setupRequest());
                                                }
                                            } catch (RejectedExecutionException e) {
                                            }

                                        } else {

                                            // The online leaf controller comes from the database
                                            // for this component. A tree-break leaf passes its
                                            // parent_id so the target lists everything under that
                                            // parent; any other leaf passes its own category_id.
                                            String componentClassName2 = DBHelperExtended.getTabControllerByComponent(mDatabaseHelper,
                                                    "yes", "yes", component);

                                            Log("CLASS NAME: " + componentClassName2);
                                            Intent intent = new Intent(getActivity(), Class.forName(componentClassName2));

                                            if (break_tree.equals("1")) {
                                                intent.putExtra("break_tree", "yes");
                                                intent.putExtra("parent_id", parentId);
                                            } else {
                                                intent.putExtra("category_id", uniqueId);
                                            }

                                            // The launch extras are copied without fromTabBar.
                                            // Extras put before putExtras can be replaced by
                                            // same-named keys in the bundle, but leaf_name is put
                                            // afterwards and so always keeps this row's name.
                                            Bundle bundle = in.getExtras();
                                            bundle.remove("fromTabBar");
                                            intent.putExtras(bundle);

                                            intent.putExtra("leaf_name", name);
                                            startActivity(intent);
                                        }
                                    }

                                } else {
                                    // the "see all" row opens every item under the current parent
                                    if (hasSeeAllRow) {
                                        try {
                                            // parentId starts empty, so it is always worked out
                                            // here. A current tab index above zero takes the
                                            // parent_id of the first data row, zero means root
                                            // "0", and a negative index leaves it empty.
                                            String parentId = "";
                                            int curTabIndex = getCurrentTabIndex();
                                            Log("Index: " + curTabIndex);
                                            if (StringsUtils.isEmpty(parentId)) {
                                                if (curTabIndex > 0) {
                                                    parentId = getParentId(0); // from the first root category item
                                                } else if (curTabIndex == 0) {
                                                    parentId = "0"; // Home is the parent id
                                                }
                                            }

                                            // getParentName returns the current tab's label below
                                            // the root, and the component name at the root.
                                            String parentName = getParentName(parentId);
                                            Log("Parent Id: " + parentId + " Index: " + curTabIndex + " Tab Name: " + parentName);

                                            // The see-all row opens the resolved controller in
                                            // tree-break mode for the whole parent. These extras
                                            // are put before the launch bundle, so same-named
                                            // launch extras replace them.
                                            Intent intent = new Intent(getActivity(), Class.forName(componentClassName));

                                            intent.putExtra("break_tree", "yes");
                                            intent.putExtra("leaf_name", parentName);
                                            intent.putExtra("parent_id", parentId);
                                            intent.putExtra("component", component);

                                            Bundle bundle = in.getExtras();
                                            bundle.remove("fromTabBar");
                                            intent.putExtras(bundle);

                                            startActivity(intent);
                                        } catch (ItemNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            } else {
                                // In a flat list, tapping a row opens the controller with the
                                // category name and category_type set to true; there is no
                                // drilling down.
                                try {
                                    if (StringsUtils.isNotEmpty(component)) {

                                        ConcurrentHashMap<String, String> map = getRowMap(NumberUtils.safeLongToInt(id));

                                        String categoryName = map.get("name");
                                        Intent intent = new Intent(getActivity(), Class.forName(componentClassName));
                                        intent.putExtra("category", categoryName);

                                        Bundle bundle = in.getExtras();
                                        bundle.remove("fromTabBar");
                                        intent.putExtras(bundle);

                                        intent.putExtra("category_type", true);
                                        startActivity(intent);
                                    }
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // have no net
                            if (isMulticategory) {
                                if (position >= 0) {

                                    ConcurrentHashMap<String, String> map = getRowMap(NumberUtils.safeLongToInt(id));

                                    String break_tree = map.get("break_category_tree");
                                    String childrens = map.get("childrens");
                                    String name = map.get("name");
                                    String parentId = map.get("parent_id");
                                    String uniqueId = map.get("uniqueid");
                                    if (StringsUtils.isNotEmpty(break_tree) && StringsUtils.isNotEmpty(childrens) && StringsUtils.isNotEmpty(parentId)
                                            && StringsUtils.isNotEmpty(uniqueId)) {
                                        boolean goLeaf = false;
                                        boolean breakTree = false;
                                        if (break_tree.equals("1")) {
                                            goLeaf = true;
                                            breakTree = true;
                                        } else {
                                            if (childrens.equals("0")) {
                                                goLeaf = true;
                                            }
                                        }

                                        // This drill-down matches the online one. When haveNet is
                                        // false, the task's doInBackground hands uniqueId to
                                        // offlineListView, so the children are read from
                                        // app_categories.
                                        if (!goLeaf) {
                                            ConcurrentHashMap<String, String> tabMap = new ConcurrentHashMap<String, String>();
                                            tabMap.put("name", name);
                                            tabMap.put("uniqueid", uniqueId);

                                            currentTabs = manageTabs(tabMap, parentId, "");

                                            if (categoryTask != null) {
                                                categoryTask.cancel(true);
                                            }
                                            if (loadMoreTask != null) {
                                                loadMoreTask.cancel(true);
                                            }

                                            genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
                                            categoryTask = new CategoryRestAsyncTask(uniqueId, genericLoad);
                                            try {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                    SDK11.executeOnThreadPool(categoryTask, categoryTask.setupRequest());
                                                } else {
                                                    categoryTask.execute(categoryTask.setupRequest());
                                                }
                                            } catch (RejectedExecutionException e) {
                                            }

                                        } else {

                                            // The offline leaf opens the controller resolved from
                                            // the intent extra rather than the database lookup.
                                            Intent intent = new Intent(getActivity(), Class.forName(componentClassName));
                                            if (breakTree) {
                                                intent.putExtra("break_tree", "yes");
                                                intent.putExtra("parent_id", parentId);
                                            } else {
                                                intent.putExtra("category_id", uniqueId);
                                            }

                                            Bundle bundle = in.getExtras();
                                            bundle.remove("fromTabBar");
                                            intent.putExtras(bundle);

                                            intent.putExtra("leaf_name", name);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            } else {
                                // A flat list cannot be opened offline; only a toast is shown.
                                showOfflineToast3();
                            }
                        }
                    } catch (ItemNotFoundException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // The footer is hidden when every row already fits on screen.
                    if (visibleItemCount == totalItemCount) {
                        tableFooter.setVisibility(View.GONE);
                    }

                    // This is true once the last row is visible. For example, with total 20, first
                    // 10 and visible 10, 21 > 20 is true; with first 9 and visible 10, 20 > 20 is
                    // false.
                    boolean isLoadMore = firstVisibleItem + 1 + visibleItemCount > totalItemCount;

                    // A fetch starts only while the user is scrolling and no other fetch is
                    // running; isDataLoading is cleared at the end of onPrePostExecute.
                    if (isLoadMore && !isDataLoading && mCurrentScrollState != SCROLL_STATE_IDLE) {
                        // onPrePostExecute keeps the adapter and appends to it only when both
                        // genericLoad and ptrTriggered are false. That is why a page fetch sets
                        // genericLoad before starting.
                        genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);

                        try {
                            if (loadMore && haveNetConnection()) {
                                haveNet = true;
                                try {
                                    Calendar cal = Calendar.getInstance(getResources().getConfiguration().locale);
                                    tvFooterDate.setText(TimeDateUtils.formatWithLocale2(cal.getTime()));

                                    // parseJSON stores "EOF" in nextDataUrl when the last page has
                                    // been read, so paging stops here.
                                    if (StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
                                        isDataLoading = true;

                                        if (loadMoreTask != null) {
                                            loadMoreTask.cancel(true);
                                        }
                                        // Page fetches use nextDataUrl directly, not setupRequest.
                                        // The current mParentId is passed so that it is kept.
                                        loadMoreTask = new CategoryRestAsyncTask(mParentId, genericLoad);

                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                SDK11.executeOnThreadPool(loadMoreTask, nextDataUrl);
                                            } else {
                                                loadMoreTask.execute(nextDataUrl);
                                            }
                                        } catch (RejectedExecutionException e) {
                                            // A rejected start clears the flag so that a later
                                            // scroll can try again.
                                            isDataLoading = false;
                                        }
                                    }
                                    tableFooter.setVisibility(View.VISIBLE);
                                } catch (RejectedExecutionException e) {
                                    tableFooter.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    tableFooter.setVisibility(View.GONE);
                                }

                            } else {
                                haveNet = false;
                                tableFooter.setVisibility(View.GONE);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            tableFooter.setVisibility(View.GONE);
                        }

                    }

                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The scroll state is stored so onScroll can ignore the callbacks that happen
                    // while the list is idle, for example right after setAdapter.
                    mCurrentScrollState = scrollState;

                }
            });

            // The first load is a full root load, with any old tasks cancelled before a new one is
            // created.
            genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
            ptrTriggered = false;

            if (categoryTask != null) {
                categoryTask.cancel(true);
            }
            if (loadMoreTask != null) {
                loadMoreTask.cancel(true);
            }

            categoryTask = new CategoryRestAsyncTask("0", genericLoad);

            // The list stays hidden until onPrePostExecute makes it visible again. Without a
            // network, or while a fetch is already running, the stored root rows are shown
            // instead.
            if (haveNet && genericLoad && !isDataLoading) {
                haveNet = true;
                mListView.setVisibility(View.GONE);
                try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        SDK11.executeOnThreadPool(categoryTask, categoryTask.setupRequest());
                    } else {
                        categoryTask.execute(categoryTask.setupRequest());
                    }

                } catch (RejectedExecutionException e) {
                }
            } else {
                offlineListView("0");
            }
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
            dismissPBar();
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
            dismissPBar();
        } catch (Exception e1) {
            e1.printStackTrace();
            dismissPBar();
        }

    }

    /**
     * Prepares a pull-to-refresh. Online, the adapter is cleared and dropped here, because
     * parseJSON may reset ptrTriggered before onPrePostExecute checks it. Offline, mParentId is
     * emptied so offlineListView works out the parent from the current tab. Clearing nextDataUrl
     * stops paging until the new response sets it.
     */
    @Override
    public void resetParams() {
        genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
        loadMore = false;
        if (categoryArrayAdapter != null && haveNetConnection()) {
            haveNet = true;
            categoryArrayAdapter.clear();
            categoryArrayAdapter = null;
        } else {
            mParentId = "";
            haveNet = haveNetConnection();
        }
        nextDataUrl = "";
    }

    /**
     * Shows stored categories for parentId from app_categories. It always ends by dismissing the
     * progress bar and finishing the pull-to-refresh.
     */
    public void offlineListView(String parentId) {
        try {
            // The tab bar is updated first, which can collapse the breadcrumb to Home before the
            // current index is read.
            setTopTabBar();
            int curTabIndex = getCurrentTabIndex();
            Log("Index: " + curTabIndex);
            // An empty parentId is worked out from the tab index: above zero, the first data row's
            // parent_id; zero, root "0"; a negative index leaves it empty.
            if (StringsUtils.isEmpty(parentId)) {
                if (curTabIndex > 0) {
                    parentId = getParentId(0); // from the first root category item
                } else if (curTabIndex == 0) {
                    parentId = "0"; // Home is the parent id
                }
            }

            String parentName = getParentName(parentId);
            Log("Parent Id offlineListView: " + parentId + " Index: " + curTabIndex + " Tab Name: " + parentName);

            haveNet = false;
            Cursor c = null;
            // With an empty component or parentId, no query runs and nothing but the progress
            // cleanup below happens.
            if (StringsUtils.isNotEmpty(component) && StringsUtils.isNotEmpty(parentId)) {
                c = mDatabaseHelper.getRootCategoris(component, parentId);
                if (c.getCount() > 0) {

                    offlineBody.setVisibility(View.GONE);
                    mOfflineDataSet = converter(c);

                    // The data counts as multilevel when the first stored row has both tree fields
                    // and a non-empty break_category_tree.
                    if (mOfflineDataSet != null && mOfflineDataSet.size() > 0) {
                        ConcurrentHashMap<String, String> ccMap = mOfflineDataSet.get(0);
                        if (ccMap.containsKey("childrens") && ccMap.containsKey("break_category_tree")) {
                            if (StringsUtils.isNotEmpty(ccMap.get("break_category_tree"))) {
                                isMulticategory = true;
                            }
                        }
                    }
                    // Unlike onPrePostExecute, no see-all row is added here; the offline click
                    // path relies on that.
                    categoryArrayAdapter = new CategoryArrayAdapter(getActivity(), row, mOfflineDataSet);
                    mListView.setAdapter(categoryArrayAdapter);
                    if (tableFooter.getVisibility() == View.GONE && !loadMore) {
                        try {
                            mListView.removeFooterView(tableFooter);
                        } catch (Exception e) {
                        }
                    }
                    // In multilevel mode the list header is removed, so adapter positions start at
                    // the first row.
                    if (isMulticategory && tableHeader != null && mListView.getHeaderViewsCount() > 0) {
                        try {
                            mListView.removeHeaderView(tableHeader);
                        } catch (Exception e) {
                        }
                    }

                    mListView.setVisibility(View.VISIBLE);

                    // The toast tells a user who pulled to refresh that stored data is shown.
                    if (ptrTriggered) {
                        showOfflineToast3();
                    }
                } else {
                    // No stored rows gives "nodata" when a connection exists, and "nonet" when it
                    // does not.
                    if (haveNetConnection()) {
                        handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
                    } else {
                        handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
                    }
                }
                CursorUtils.manageCursor(c);
            }
        } catch (ItemNotFoundException e) {
            handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
            e.printStackTrace();
        }

        dismissPBar();
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {

    }

    /**
     * Screen density, in display pixels per density-independent pixel.
     */
    @Override
    public float getDensity() {
        return getActivity().getResources().getDisplayMetrics().density;
    }

    // add artificial all categories node to get all categories
    private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> addSeeAllMap(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
        // Only in multilevel mode with the setting on, this returns a new list: the see-all map
        // first, then the same row maps. For example, 5 categories give 6 adapter rows, with row 0
        // as "all categories". The input list is left unchanged, which is why row clicks subtract
        // the threshold. In any other mode the input is returned as it is.
        if (isMulticategory && hasSeeAllRow) {
            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> list = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

            try {
                ConcurrentHashMap<String, String> seeAllMap = new ConcurrentHashMap<String, String>();
                seeAllMap.put("name", getString(R.string.all_categories));
                seeAllMap.put("icon", IPConstants.app_settings.get("category_see_all_row_icon_char"));
                seeAllMap.put("color", IPConstants.app_settings.get("category_see_all_row_icon_color"));

                list.add(seeAllMap);
                for (ConcurrentHashMap<String, String> concurrentHashMap : dataSet) {
                    list.add(concurrentHashMap);
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        } else {
            return dataSet;
        }
    }

    @Override
    public void setVariablesForDataSets() {

    }

    @Override
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json) {
        // Turns the JSON response into row maps. As side effects it sets nextDataUrl, loadMore,
        // ptrTriggered, isMulticategory, adMap and mDeleteSet. It returns null on any parse
        // failure, and onPrePostExecute answers null by falling back to offlineListView.
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        try {
            // The raw text is kept for the second pass, which reads icons.
            String tempJson = json;
            JSONObject jObject = new JSONObject(json);
            Iterator<?> keys = jObject.keys();
            JSONArray mJSONData = null;
            // nextDataUrl is cleared first, so a response without "next" ends paging.
            nextDataUrl = "";

            while (keys.hasNext()) {
                String currentKey = (String) keys.next();

                if (currentKey.equalsIgnoreCase("data")) {
                    mJSONData = jObject.getJSONArray("data");
                    for (int i = 0; i < mJSONData.length(); i++) {
                        JSONObject innerJObject = mJSONData.getJSONObject(i);
                        Iterator<?> innerKeys = innerJObject.keys();
                        ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
                        while (innerKeys.hasNext()) {
                            String currentInnerKey = (String) innerKeys.next();

                            // Icons are skipped here and filled in by the second pass from the
                            // modified text.
                            if (!currentInnerKey.equalsIgnoreCase("icon")) {

                                dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
                            }

                            // The check runs after every key of the first item, so the flag turns
                            // on as soon as both tree fields have been seen.
                            if (i == 0) {
                                if (dataMap.containsKey("childrens") && dataMap.containsKey("break_category_tree")) {
                                    isMulticategory = true;
                                }

                            }

                        }

                        mDataSetJSON.add(dataMap);
                    }
                }

                // Ad settings are copied with empty values kept as "", then applied with setAd.
                if (currentKey.equals("adv_settings")) {
                    JSONObject adJsonObj = jObject.getJSONObject("adv_settings");
                    Iterator<?> adKeys = adJsonObj.keys();
                    while (adKeys.hasNext()) {
                        String currentInnerKey = (String) adKeys.next();
                        String optedString = adJsonObj.optString(currentInnerKey);
                        if (StringsUtils.isEmpty(optedString)) {
                            adMap.put(currentInnerKey, "");
                        } else {
                            adMap.put(currentInnerKey, optedString);
                        }

                    }
                    setAd();

                }

                if (currentKey.equalsIgnoreCase("next")) {
                    nextDataUrl = jObject.optString("next");
                }

                // loadMore still holds the previous response's value here, so deletions are taken
                // only from a full load, not from a page. doInBackground passes mDeleteSet to
                // deleteData.
                if (!loadMore && currentKey.equalsIgnoreCase("deleted")) {
                    if (mDeleteSet != null) {
                        mDeleteSet.clear();
                    }
                    JSONArray mJSONDelete = jObject.getJSONArray("deleted");
                    for (int d = 0; d < mJSONDelete.length(); d++) {
                        String innerItem = mJSONDelete.optString(d);
                        mDeleteSet.add(innerItem);
                    }
                }
            }

            // Paging goes on only when the page has more than 9 rows and a real next URL. For
            // example, 10 rows with a next URL set loadMore to true; 9 rows set nextDataUrl to
            // "EOF". Clearing ptrTriggered makes the following page fetches append instead of
            // replacing.
            sizeLimit = mDataSetJSON.size();
            if (sizeLimit > 9 && StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
                loadMore = true;
                ptrTriggered = false;
            } else {
                loadMore = false;
                nextDataUrl = "EOF";
            }

            // Second pass: strip the backslash-u escape prefixes and read the icon values from that text
            tempJson = tempJson.replace("\\u", "");
            // Removing the backslash-u prefixes keeps the hex digits of an escaped icon as plain
            // text instead of letting the JSON parser turn them into a character. Both passes walk
            // the same data array, so item i here fills map i from the first pass.
            JSONObject jObjectTwo = new JSONObject(tempJson);
            Iterator<?> keysTempKeys = jObjectTwo.keys();

            while (keysTempKeys.hasNext()) {
                String currentKey = (String) keysTempKeys.next();
                if (currentKey.equalsIgnoreCase("data")) {
                    mJSONData = jObjectTwo.getJSONArray(currentKey);
                    for (int i = 0; i < mJSONData.length(); i++) {
                        JSONObject innerJObject = mJSONData.getJSONObject(i);
                        Iterator<?> innerKeys = innerJObject.keys();
                        if (mDataSetJSON != null && mDataSetJSON.size() > 0) {
                            ConcurrentHashMap<String, String> dataMap = mDataSetJSON.get(i);
                            while (innerKeys.hasNext()) {
                                String currentInnerKey = (String) innerKeys.next();
                                if (currentInnerKey.equalsIgnoreCase("icon")) {
                                    dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
                                }

                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return mDataSetJSON;
    }

    /**
     * Searches the online data set when it has rows, otherwise the stored one, comparing uniqueid
     * without regard to case. The last match wins, since the loop does not stop. The empty map is
     * returned when nothing matches, and also when both sets are empty, because the exception
     * thrown for that case is caught inside.
     */
    public ConcurrentHashMap<String, String> getTabDataByUniqueID(String uniqueid) throws ItemNotFoundException {
        ConcurrentHashMap<String, String> emptyMap = new ConcurrentHashMap<String, String>();

        try {

            if ((mOfflineDataSet == null || mOfflineDataSet.size() == 0) && (mOnlineDataSet == null || mOnlineDataSet.size() == 0)) {
                throw new ItemNotFoundException();
            } else {
                if (mOnlineDataSet != null && mOnlineDataSet.size() > 0) {
                    for (ConcurrentHashMap<String, String> dataMap : mOnlineDataSet) {

                        String uniqueid2 = dataMap.get("uniqueid");
                        if (uniqueid2.equalsIgnoreCase(uniqueid)) {
                            emptyMap = dataMap;
                        }
                    }
                } else {
                    for (ConcurrentHashMap<String, String> dataMap : mOfflineDataSet) {

                        String uniqueid2 = dataMap.get("uniqueid");
                        if (uniqueid2.equalsIgnoreCase(uniqueid)) {
                            emptyMap = dataMap;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return emptyMap;
    }

    /**
     * Builds the breadcrumb bar: Home, then the stored trail, then the new tab, which is also
     * recorded in mTabDataSet. The last tab is selected and the indicator moved to it. The local
     * list shadows the field; callers assign the result themselves.
     */
    private List<SingleTabView> manageTabs(ConcurrentHashMap<String, String> tabDataMap, String parent_id, String onlyHome) {

        List<SingleTabView> currentTabs = new ArrayList<SingleTabView>();
        List<Object> tabNames = new ArrayList<Object>();

        try {

            // Below the root, the trail is shown with duplicate names removed. For example, with
            // trail [A, B] and new tab C, the bar shows Home, A, B, C.
            if (!parent_id.equalsIgnoreCase("0")) {
                tabNames.add(getHomeTab());

                // Duplicates are removed for display only; mTabDataSet itself keeps every entry
                // that was added.
                CopyOnWriteArrayList<ConcurrentHashMap<String, String>> filteredTabData = ManipulateDataSets.eliminateDuplicates(mTabDataSet, "name");
                Log("TABBAR: " + mTabDataSet.toString());
                Log("TABBAR: " + filteredTabData.toString());

                for (ConcurrentHashMap<String, String> map : filteredTabData) {
                    tabNames.add(map);
                }

                tabNames.add(tabDataMap);
                mTabDataSet.add(tabDataMap);
            } else {
                // A non-empty onlyHome shows Home alone and leaves mTabDataSet untouched.
                // Otherwise the new tab is placed right after Home.
                if (StringsUtils.isNotEmpty(onlyHome)) {
                    tabNames.add(getHomeTab());
                } else {
                    tabNames.add(getHomeTab());
                    tabNames.add(tabDataMap);
                    mTabDataSet.add(tabDataMap);
                }

            }
            currentTabs = dynamicTab.addTabs(tabNames);

            int loopLen = currentTabs.size();
            if (loopLen > 0) {
                for (int i = 0; i < loopLen; i++) {
                    SingleTabView tab = (SingleTabView) currentTabs.get(i);
                    tab.setOnClickListener(tabClickListener);
                    if (i == loopLen - 1) {
                        TabIndicatorView tiv = (TabIndicatorView) dynamicTab.findViewById(R.id.tivIndictor);
                        tiv.setTabByIndex(i);
                        tab.setSelected(true);
                    }
                }
                return currentTabs;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentTabs;
    }

    /**
     * Keeps the first tabIndex trail entries and redraws Home plus those entries, selecting the
     * last one. For example, trail [A, B, C] with index 2 becomes Home, A, B.
     */
    private List<SingleTabView> refreshTabs(int tabIndex) {

        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> tempData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        tempData.addAll(mTabDataSet);
        // Eliminate the tabs
        mTabDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        mTabDataSet.addAll(eliminateTabs(tempData, tabIndex));

        List<SingleTabView> currentTabs = new ArrayList<SingleTabView>();
        List<Object> tabNames = new ArrayList<Object>();

        try {
            tabNames.add(getHomeTab());
            for (ConcurrentHashMap<String, String> map : mTabDataSet) {
                tabNames.add(map);
            }

            currentTabs = dynamicTab.addTabs(tabNames);

            int loopLen = currentTabs.size();
            if (loopLen > 0) {
                for (int i = 0; i < loopLen; i++) {
                    SingleTabView tab = (SingleTabView) currentTabs.get(i);
                    tab.setOnClickListener(tabClickListener);
                    if (i == loopLen - 1) {
                        TabIndicatorView tiv = (TabIndicatorView) dynamicTab.findViewById(R.id.tivIndictor);
                        tiv.setTabByIndex(i);
                        tab.setSelected(true);
                    }
                }
                return currentTabs;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentTabs;
    }

    /**
     * A breadcrumb tap cancels both tasks, then either trims the trail and loads the tapped
     * category, or resets to Home and loads the root.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                SingleTabView tabView = ((SingleTabView) v);
                // The view tag holds the tab index as a string and R.id.id holds its uniqueid. A
                // tag that is not a number is caught below, and nothing is loaded.
                int tabIndex = Integer.valueOf((String) tabView.getTag());
                String tabUniqueId = (String) tabView.getTag(R.id.id);
                ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
                genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
                if (categoryTask != null) {
                    categoryTask.cancel(true);
                }
                if (loadMoreTask != null) {
                    loadMoreTask.cancel(true);
                }
                // Home is recognised by its uniqueid "Home", compared without regard to case. An
                // empty id also counts as Home.
                if (StringsUtils.isNotEmpty(tabUniqueId) && !tabUniqueId.equalsIgnoreCase("home")) {

                    refreshTabs(tabIndex);
                    categoryTask = new CategoryRestAsyncTask(tabUniqueId, genericLoad);

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            SDK11.executeOnThreadPool(categoryTask, categoryTask.setupRequest());
                        } else {
                            categoryTask.execute(categoryTask.setupRequest());
                        }
                    } catch (RejectedExecutionException e) {
                    }
                } else {
                    // The bar is collapsed to Home and the trail cleared before the root level is
                    // reloaded.
                    setOnlyHomeTab();
                    mTabDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
                    categoryTask = new CategoryRestAsyncTask("0", false);

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            SDK11.executeOnThreadPool(categoryTask, categoryTask.setupRequest());
                        } else {
                            categoryTask.execute(categoryTask.setupRequest());
                        }
                    } catch (RejectedExecutionException e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Home uses "Home" as both name and uniqueid; the tab listener relies on that uniqueid.
     */
    private ConcurrentHashMap<String, String> getHomeTab() {
        ConcurrentHashMap<String, String> homeTabMap = new ConcurrentHashMap<String, String>();
        homeTabMap.put("name", "Home");
        homeTabMap.put("uniqueid", "Home");

        return homeTabMap;
    }

    /**
     * Parent "0" with a non-empty onlyHome draws Home alone and leaves mTabDataSet unchanged.
     */
    private void setOnlyHomeTab() {
        manageTabs(getHomeTab(), "0", "home");
    }

    @Override
    public int getRowLayout() {
        return R.layout.category_list_row;
    }

    /**
     * Returns the first clickedIndex entries in order. Index 0 gives an empty trail, and an index
     * larger than the input throws.
     */
    private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> eliminateTabs(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> input,
            int clickedIndex) {
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> returnData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        for (int i = 0; i < clickedIndex; i++) {
            returnData.add(input.get(i));
        }

        return returnData;
    }

    /**
     * Below the root, returns the label of the tab at the dynamic bar index, because tabIndex + 1
     * undoes the Home offset. For example, bar index 2 gives tabIndex 1 and reads
     * currentTabs.get(2). At the root it returns "products" or the component name. It returns ""
     * when parentId is empty or no tabs exist.
     */
    public String getParentName(String parentId) {
        String parentName = "";
        if (StringsUtils.isNotEmpty(parentId)) {
            if (currentTabs.size() > 0) {
                int tabIndex = getCurrentTabIndex();
                if (tabIndex > 0) {
                    // not home
                    SingleTabView tab = currentTabs.get(tabIndex + 1);
                    parentName = tab.getTabName();
                } else {
                    // identify the database component
                    if (component.contains("products")) {
                        parentName = "products";
                    } else {
                        parentName = component;
                    }
                }
            }
        }
        return parentName;
    }

    /**
     * Home has bar index 0, so it maps to -1, and the first category tab maps to 0.
     */
    private int getCurrentTabIndex() {
        // ignore Home
        return dynamicTab.getCurrentTabIndex() - 1;
    }

    /**
     * Returns parent_id from row id of the online set when it has rows, otherwise from the stored
     * set. It throws ItemNotFoundException only when both are empty. Any other failure, such as an
     * index out of range, is printed and gives null.
     */
    private String getParentId(int id) throws ItemNotFoundException {
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
        try {
            if ((mOfflineDataSet == null || mOfflineDataSet.size() == 0) && (mOnlineDataSet == null || mOnlineDataSet.size() == 0)) {
                throw new ItemNotFoundException();
            } else {
                if (mOnlineDataSet != null && mOnlineDataSet.size() > 0) {
                    map = mOnlineDataSet.get(id);
                } else {
                    map = mOfflineDataSet.get(id);
                }
            }
        } catch (ItemNotFoundException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map.get("parent_id");
    }

    /**
     * With an empty id, the parent is worked out from the current tab.
     */
    @Override
    public void offlineListView() {
        offlineListView("");
    }

    /**
     * One level or page request. parentId picks the level that setupRequest asks for and that
     * offlineListView falls back to.
     */
    private class CategoryRestAsyncTask extends AsyncTask {
        String parentId = "";

        /**
         * The constructor also makes parent_id the current mParentId, so merely creating a task
         * changes the level used by refresh and paging.
         */
        CategoryRestAsyncTask(String parent_id, boolean genericLoad) {
            super(CategoriesListActivity2.this.getActivity(), false);
            parentId = parent_id;
            // identify the clicked category and set to parent id
            mParentId = parentId;
        }

        /**
         * The list is hidden and progress shown until onPrePostExecute or offlineListView shows it
         * again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mListView.setVisibility(View.GONE);
            CategoriesListActivity2.this.showPBar();
        }

        /**
         * Online, the response is parsed here and the UI update is posted. Offline, the task only
         * posts offlineListView for parentId.
         */
        @Override
        protected Void doInBackground(String... urls) {
            CategoriesListActivity2.this.Log("URL CALLED: " + urls[0]);
            if (haveNet) {
                mOnlineDataSet = parseJSON(queryRESTurl(CategoriesListActivity2.this.getActivity(), urls[0], offlineBody, pBarLayout));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A task cancelled after parsing does not touch the list, although the
                        // database writes below still run.
                        if (isCancelled()) return;
                        onPrePostExecute(mOnlineDataSet);
                    }
                });

                // The rows and deletions are written on the background thread after the UI update
                // has been posted, so the screen does not wait for the database.
                mDatabaseHelper.createOrUpdate(mOnlineDataSet, null, "app_categories", "YES");
                mDatabaseHelper.deleteData(mDeleteSet, "app_categories");

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        offlineListView(parentId);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unusedresult) {
            super.onPostExecute(unusedresult);

        }

        /**
         * Runs on the UI thread with the parsed rows. Null rows fall back to stored data, an empty
         * list shows "nodata", and otherwise the adapter is rebuilt or extended.
         */
        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
            try {
                setTopTabBar();

                if (result != null) {

                    // A refresh or full load replaces the rows, so the old adapter is dropped
                    // here.
                    if ((ptrTriggered || genericLoad) && categoryArrayAdapter != null) {
                        categoryArrayAdapter.clear();
                        categoryArrayAdapter = null;
                    }

                    // Only a fresh adapter gets the see-all row; appended pages never add another
                    // one.
                    CopyOnWriteArrayList<ConcurrentHashMap<String, String>> categoryDataSet = categoryArrayAdapter == null ? addSeeAllMap(result) : result;

                    if (categoryArrayAdapter == null) {
                        categoryArrayAdapter = new CategoryArrayAdapter(CategoriesListActivity2.this.getActivity(), row, categoryDataSet);
                    } else {
                        // The adapter is kept only for a page fetch. loadMore already tells of
                        // this page (false on the last one), so it cannot decide the append.
                        for (ConcurrentHashMap<String, String> item : categoryDataSet) {
                            categoryArrayAdapter.add(item);
                        }
                    }

                    if (genericLoad) {
                        offlineBody.setVisibility(View.GONE);
                    }

                    mListView.setAdapter(categoryArrayAdapter);

                    // parseJSON makes loadMore true exactly when nextDataUrl is not "EOF", so only
                    // one of these two selections applies. The later reset to 0 for a full
                    // last-page load overrides the "EOF" one.
                    if (loadMore) {
                        mListView.setSelection(categoryArrayAdapter.getCount() - 9);
                    }
                    if (nextDataUrl.equalsIgnoreCase("EOF")) {
                        mListView.setSelection(categoryArrayAdapter.getCount() - 1);
                    }

                    // The header is removed in multilevel mode so that adapter positions match the
                    // see-all threshold used by row clicks.
                    if (isMulticategory && tableHeader != null && mListView.getHeaderViewsCount() > 0) {
                        mListView.removeHeaderView(tableHeader);
                    }

                    if (!loadMore) {
                        tableFooter.setVisibility(View.GONE);
                        if (genericLoad) {
                            mListView.setSelection(0);
                        }
                    }

                } else {
                    offlineListView(parentId);
                }

                CategoriesListActivity2.this.dismissPBar();
                mPullRefreshListView.onRefreshComplete();

                // Once no more pages remain and the footer is hidden, it is taken out of the list
                // altogether.
                if (tableFooter.getVisibility() == View.GONE && !loadMore) {
                    try {
                        mListView.removeFooterView(tableFooter);
                    } catch (Exception e) {
                    }
                }

                if (result != null && result.size() == 0) {
                    handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
                } else if (result != null) {
                    mListView.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
                CategoriesListActivity2.this.dismissPBar();
                isDataLoading = false;
            }

            // Cleared on every path so that the scroll listener can start the next page.
            isDataLoading = false;
        }

        /**
         * For example, component "shop", parentId "12" and no icons give the base getcategories
         * URL plus &component=shop&parent_id=12&hasicon=0&client=android. The values are appended
         * without encoding.
         */
        @Override
        public String setupRequest() {
            return (getBaseUrl("getcategories") + "&component=" + component + "&parent_id=" + parentId + "&hasicon=" + hasIcon + "&client="
                    + "android");
        }
    }

    /**
     * Both tasks are cancelled so that no posted UI update runs against a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (categoryTask != null) {
            categoryTask.cancel(true);
        }
        if (loadMoreTask != null) {
            loadMoreTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Shows the breadcrumb bar only for multilevel data. Until a row has been tapped, the bar is
     * also collapsed to Home alone.
     */
    private void setTopTabBar() {
        if (isMulticategory) {
            tabIndicatorLayout.setVisibility(View.VISIBLE);
            if (!isListItemClicked) {
                setOnlyHomeTab();
            }
        } else {
            tabIndicatorLayout.setVisibility(View.GONE);
        }
    }

}
