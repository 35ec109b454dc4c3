package com.Fenronex;

import static com.Fenronex.NewsTest.count;
import static com.Fenronex.AppHost.find;
import static com.Fenronex.AppHost.networkDown;
import static com.Fenronex.NewsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentetix.v2.activities.detailview.EComProductDetailActivity2;
import com.zentetix.v2.activities.detailview.ProductDetailActivityOld2;
import com.zentetix.v2.activities.products.EComProductsGridViewActivity2;
import com.zentetix.v2.activities.products.EComProductsListActivity2;
import com.zentetix.v2.activities.products.ProductsGridViewActivity2;
import com.zentetix.v2.activities.products.ProductsListActivity2;
import com.zentetix.v2.androidlib.PayPalWebView;
import com.zentetix.v2.androidlib.PurchageablesListActivity2;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Products list and grid, product detail, the same for e-commerce, buy, pick a product. */
@RunWith(HostRunner.class)
public class ProductsTest {

    static final String PAY = "http://api.builder-platform.example/pay/checkout?item=";
    static final List<String> PRODUCTS = List.of("Wildflower honey", "Farmhouse cheddar", "Sourdough loaf"),
            SHOP = List.of("Travel mug", "Summer concert");
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        server = AppHost.server();
        AppSettingsLoader.getAppLife(app);
    }

    static boolean shop(Class<?> type) {
        return type.getSimpleName().startsWith("ECom");
    }

    /** A section as the homes start it. */
    private Activity section(Class<?> type) throws Exception {
        return AppHost.launch(new Intent(app, type).putExtra("android_controller", type.getSimpleName()).putExtra("component",
                shop(type) ? "ecommerce_products" : "products").putExtra("hasDetailViewActivity", "yes").putExtra("fromTabBar", "fromTabBar"));
    }

    static AbsListView rows(Activity screen) {
        AbsListView grid = find(screen.getWindow().getDecorView(), GridView.class);
        return grid != null ? grid : find(screen.getWindow().getDecorView(), ListView.class);
    }

    /** The titles the screen's grid (else list) holds. */
    static List<String> titles(Activity screen) {
        List<String> titles = new ArrayList<String>();
        Adapter rows = rows(screen).getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Map) titles.add(String.valueOf(((Map<?, ?>) rows.getItem(i)).get("title")));
        }
        return titles;
    }

    /** Taps the row showing the text; returns the activity the app started. */
    static Intent tap(Activity screen, String text) {
        AbsListView rows = rows(screen);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppHost.visibleTexts(rows.getChildAt(i)).contains(text)) {
                int position = rows.getPositionForView(rows.getChildAt(i));
                rows.performItemClick(rows.getChildAt(i), position, rows.getItemIdAtPosition(position));
                return AppHost.nextStarted();
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A list or grid online shows the server's rows; a tap opens the detail. */
    private void browse(Class<?> type, List<String> rows, String row, String id) throws Exception {
        Activity list = section(type);
        assertTrue(AppHost.waitFor(() -> rows.equals(titles(list)) && texts(list).contains(row), 8000));
        assertTrue(server.requests().toString().contains(shop(type) ? "?action=getproductsext&" : "?action=getproducts&"));
        Intent open = tap(list, row);
        assertEquals((shop(type) ? EComProductDetailActivity2.class : ProductDetailActivityOld2.class).getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("uniqueid"));
    }

    /** Offline a list shows the table's rows without asking. */
    private Activity offline(Class<?> type, List<String> rows) throws Exception {
        AppHost.networkDown(app);
        server.clearRequests();
        Activity list = section(type);
        assertTrue(AppHost.waitFor(() -> rows.equals(titles(list)), 8000));
        assertTrue(!server.requests().toString().contains("//api."));
        return list;
    }

    private <T extends Activity> ActivityController<T> detail(Class<T> type, String id, String text) throws Exception {
        ActivityController<T> detail = Robolectric.buildActivity(type, new Intent(app, type).putExtra("uniqueid", id)).setup();
        assertTrue(AppHost.waitFor(() -> texts(detail.get()).contains(text), 8000));
        return detail;
    }

    @Test
    public void productsListOnlineAndOffline() throws Exception {
        browse(ProductsListActivity2.class, PRODUCTS, "Farmhouse Cheddar", "prod_cheese");
        assertTrue(AppHost.waitFor(() -> count(app, "app_products") == 3, 8000));
        Activity list = offline(ProductsListActivity2.class, PRODUCTS);

        // the category popup shows the picked category's rows only
        list.findViewById(R.id.tvspinner_filter).performClick();
        ListView categories = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvCategory);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            View row = categories.getAdapter().getView(i, null, categories);
            if (AppHost.visibleTexts(row).contains("Bakery")) row.performClick();
        }
        assertTrue(AppHost.waitFor(() -> List.of("Sourdough loaf").equals(titles(list)), 8000));
    }

    @Test
    public void productsGrid() throws Exception {
        browse(ProductsGridViewActivity2.class, PRODUCTS, "Sourdough Loaf", "prod_bread");
    }

    @Test
    public void productDetailOnlineAndOffline() throws Exception {
        Activity cheese = detail(ProductDetailActivityOld2.class, "prod_cheese", "Farmhouse cheddar").get();
        assertTrue(texts(cheese).containsAll(List.of("Aged For Twelve Months", "Pantry", "8.90")));
        assertTrue(server.requests().toString().contains("=getproducts&userid=1001&uniqid=prod_cheese&app_version=2"));
        assertTrue(AppHost.waitFor(() -> count(app, "app_products WHERE insertdate <> ''") == 2, 8000));
        IPConstants.app_settings.put("pager_photo_galley_on_detail_view", "yes");
        Activity honey = detail(ProductDetailActivityOld2.class, "prod_honey", "Wildflower honey").get();
        assertEquals(View.VISIBLE, honey.findViewById(R.id.pager_gallery).getVisibility());
        assertEquals(View.GONE, honey.findViewById(R.id.gallery).getVisibility());
        AppHost.networkDown(app);
        assertTrue(texts(detail(ProductDetailActivityOld2.class, "prod_bread", "Sourdough loaf").get()).contains("$4.20"));
    }

    @Test
    public void shopListOffline() throws Exception {
        offline(EComProductsListActivity2.class, List.of("Travel mug"));
    }

    @Test
    public void shopListAndGridOnline() throws Exception {
        browse(EComProductsListActivity2.class, SHOP, "$12.50", "shop_mug");
        assertTrue(AppHost.waitFor(() -> count(app, "app_products_ecommerce") == 2, 8000));
        server.clearRequests();
        browse(EComProductsGridViewActivity2.class, SHOP, "Summer Concert", "shop_concert");
    }

    @Test
    public void shopDetailOnlineAndOffline() throws Exception {
        Activity mug = detail(EComProductDetailActivity2.class, "shop_mug", "Travel mug").get();
        assertTrue(texts(mug).containsAll(List.of("Keeps Drinks Hot For Six Hours", "Gifts")));
        assertTrue(server.requests().toString().contains("=getproductsext&userid=1001&uniqid=shop_mug&app_version=2"));
        assertTrue(AppHost.waitFor(() -> count(app, "app_relatedimages WHERE uniqueid = 'shop_mug'") == 2, 8000));
        AppHost.networkDown(app);
        detail(EComProductDetailActivity2.class, "shop_mug", "Travel mug");
    }

    @Test
    public void buyAsksThePaySystemOnceSavedThenOpensThePaymentPage() throws Exception {
        Activity mug = detail(EComProductDetailActivity2.class, "shop_mug", "Travel mug").get();
        assertTrue(texts(mug).containsAll(List.of(app.getString(R.string.price), "12.50 $")));
        mug.findViewById(R.id.buyItBtn).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View box = popup.getContentView();
        assertEquals("Credit Card", ((TextView) box.findViewById(R.id.titleTwo)).getText().toString());
        box.findViewById(R.id.checkBoxTwo).performClick();
        box.findViewById(R.id.btnSave).performClick();
        assertEquals("credit_card", AppPreference.getInstance(app).getString("paysystem"));
        Intent pay = AppHost.nextStarted();
        assertEquals(PayPalWebView.class.getName(), pay.getComponent().getClassName());
        assertEquals(PAY + "shop_mug", pay.getStringExtra("redirect"));

        mug.findViewById(R.id.buyItBtn).performClick();
        assertSame(popup, shadowOf(app).getLatestPopupWindow());
        assertEquals(PAY + "shop_mug", AppHost.nextStarted().getStringExtra("redirect"));
        WebView page = (WebView) AppHost.launch(pay).findViewById(R.id.web_view);
        assertEquals(PAY + "shop_mug", shadowOf(page).getLastLoadedUrl()); // it answers unpaid: VouchersTest
    }

    @Test
    public void pickOneOfSeveralProductsToPay() throws Exception {
        ActivityController<EComProductDetailActivity2> concert = detail(EComProductDetailActivity2.class, "shop_concert", "Summer concert");
        concert.get().findViewById(R.id.buyItBtn).performClick();
        Activity list = AppHost.launch(AppHost.nextStarted());
        assertTrue(AppHost.waitFor(() -> texts(list).contains("Front row ticket"), 8000));
        assertEquals(List.of("Standard ticket", "Front row ticket"), titles(list)); // the euro-only one is left out
        assertTrue(texts(list).containsAll(List.of(app.getString(R.string.list_of_products_header), "60.00 $")));

        tap(list, "Front row ticket");
        assertTrue(list.isFinishing());
        concert.pause().resume();
        assertEquals(PAY + "tkt_front", AppHost.nextStarted().getStringExtra("redirect"));

        // Without "listdata" it fetches the last detail again.
        server.clearRequests();
        Activity fetched = AppHost.launch(new Intent(app, PurchageablesListActivity2.class));
        assertTrue(AppHost.waitFor(() -> titles(fetched).size() == 2, 8000));
        assertTrue(server.requests().toString().contains("=getproductsext&userid=1001&uniqid=shop_concert&app_version=2"));
    }
}
