package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zentetix.v2.activities.loginregistration.LoginViewActivity;
import com.zentetix.v2.activities.vouchers.VoucherDetailActivity;
import com.zentetix.v2.activities.vouchers.VouchersViewPagerActivity;
import com.zentetix.v2.androidlib.PayPalWebView;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.database.SQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** My vouchers by status, a voucher with its QR code, the payment page and its voucher. */
@RunWith(HostRunner.class)
public class VouchersTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        server = AppHost.server();
        AppSettingsLoader.getAppLife(app);
    }

    private List<String> apiRequests() {
        List<String> requests = new ArrayList<String>(server.requests());
        requests.removeIf(r -> !r.contains("action="));
        return requests;
    }

    /** The list row showing the text, in any page of the pager. */
    private static View row(View view, String text) {
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHost.visibleTexts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Activity myVouchers() throws Exception {
        return AppHost.launch(GalleriesTest.section(app, VouchersViewPagerActivity.class, "vouchers"));
    }

    @Test
    public void thePagesShowMyVouchersByStatusAndARowOpensTheVoucher() throws Exception {
        LoginTest.logIn(AppHost.launch(new Intent(app, LoginViewActivity.class)), "anna@example.com", "secret1");
        Activity pager = myVouchers();
        View decor = pager.getWindow().getDecorView();
        assertTrue(AppHost.waitFor(() -> row(decor, "Harbour boat tour") != null, 8000));
        View valid = row(decor, "Harbour boat tour");
        assertTrue(AppHost.visibleTexts(valid).toString(), AppHost.visibleTexts(valid).toString().contains("24.00"));
        assertEquals("Valid until Tuesday, December 31, 2024", AppHost.visibleTexts(valid).get(2)); // its expiration_date
        assertTrue(apiRequests().toString(), apiRequests().toString().contains("action=getuservouchers&userid=1001&token="
                + LoginTest.session().get("token") + "&status=0"));
        assertTrue(AppHost.waitFor(() -> apiRequests().toString().contains("&status=1"), 8000));

        ListView list = (ListView) valid.getParent();
        int position = list.getPositionForView(valid);
        list.performItemClick(valid, position, list.getItemIdAtPosition(position));
        Intent detail = AppHost.nextStarted();
        assertEquals(VoucherDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("FNX-7Q2K-1001", detail.getStringExtra("vcode"));
        assertEquals("0", detail.getStringExtra("status"));
    }

    @Test
    public void offlineThePagesShowTheStoredVouchers() throws Exception {
        AppHost.networkDown(app);
        Activity pager = myVouchers();
        View decor = pager.getWindow().getDecorView();
        assertTrue(AppHost.waitFor(() -> row(decor, "Harbour boat tour") != null, 8000));
        assertTrue(AppHost.waitFor(() -> row(decor, "Museum day pass") != null, 8000));
        assertTrue(apiRequests().isEmpty());

        // a row shown again for a voucher without a picture keeps none of the one before
        View row = row(decor, "Harbour boat tour");
        ImageView picture = (ImageView) row.findViewById(R.id.smallpic);
        assertTrue(AppHost.waitFor(() -> picture.getDrawable() != null, 8000));
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        ((Map<String, String>) list.getItemAtPosition(position)).put("image", "");
        list.getAdapter().getView(position, row, list);
        assertNull(picture.getDrawable());
    }

    private Activity voucher(String vcode, String status) throws Exception {
        Intent intent = new Intent(app, VoucherDetailActivity.class).putExtra("vcode", vcode).putExtra("status", status);
        return AppHost.launch(intent);
    }

    @Test
    public void theVoucherShowsItsQrCodeAndCanBeSentAsAMessage() throws Exception {
        Activity detail = voucher("FNX-9T4C-1003", "2");
        assertTrue(AppHost.waitFor(() -> GalleriesTest.texts(detail).contains("Winter market dinner"), 8000));
        List<String> texts = GalleriesTest.texts(detail);
        assertTrue(texts.toString(), texts.contains("V_1003") && texts.contains("Quantity: 1"));
        assertTrue(texts.toString().contains("Price: ") && texts.toString().contains("30.00"));
        ImageView qr = (ImageView) detail.findViewById(R.id.vcodeQR);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        String asked = apiRequests().get(0);
        assertTrue(asked, asked.contains("action=getuservouchers") && asked.contains("&vcode=FNX-9T4C-1003&status=2&token="));
        assertTrue(AppHost.waitFor(() -> stored("FNX-9T4C-1003") == 1, 8000));

        detail.findViewById(R.id.btnMsgShare).performClick();
        Intent chooser = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Winter market dinner"));
    }

    @Test
    public void offlineTheStoredVoucherShowsAndAnUnknownOneSaysNoData() throws Exception {
        AppHost.networkDown(app);
        Activity detail = voucher("FNX-3M8D-1002", "1");
        assertTrue(AppHost.waitFor(() -> GalleriesTest.texts(detail).contains("Museum day pass"), 8000));

        Activity unknown = voucher("FNX-NONE", "0");
        assertTrue(AppHost.waitFor(() -> GalleriesTest.texts(unknown).contains(app.getString(R.string.nodata)), 8000));
        assertTrue(apiRequests().isEmpty());
    }

    @Test
    public void thePaymentPageAnswersUnpaidAndAPaidAnswerOpensTheVoucher() throws Exception {
        String payUrl = "http://api.builder-platform.example/pay/checkout?item=shop_mug"; // an item's pay_url
        Activity page = AppHost.launch(new Intent(app, PayPalWebView.class).putExtra("redirect", payUrl));
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertEquals(payUrl, shadowOf(web).getLastLoadedUrl());

        // The payment stand-in ends the page as the real one does, by going to "js-call:…": unpaid, no vcode.
        HttpURLConnection http = (HttpURLConnection) new URL(payUrl).openConnection();
        http.setInstanceFollowRedirects(false);
        String unpaid = http.getHeaderField("Location");
        assertTrue(unpaid, unpaid.startsWith("js-call:"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, unpaid);
        assertNull(AppHost.nextStarted());
        assertFalse(page.isFinishing());

        // A paid answer, as the page would give it.
        String paid = "js-call:" + URLEncoder.encode("{\"callback\":\"voucher\",\"params\":{\"vcode\":\"FNX-7Q2K-1001\"}}", "UTF-8");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, paid);
        Intent voucher = AppHost.nextStarted();
        assertNotNull(voucher);
        assertEquals(VoucherDetailActivity.class.getName(), voucher.getComponent().getClassName());
        assertEquals("FNX-7Q2K-1001", voucher.getStringExtra("vcode"));
        assertTrue(page.isFinishing());
        Activity detail = AppHost.launch(voucher);
        assertTrue(AppHost.waitFor(() -> GalleriesTest.texts(detail).contains("Harbour boat tour"), 8000));
    }

    private int stored(String vcode) {
        return (int) android.database.DatabaseUtils.longForQuery(SQLiteHelper.getInstance(app).getReadableDatabase(),
                "SELECT COUNT(*) FROM app_user_vouchers WHERE vcode = ? AND synchronized = 'yes'", new String[] {vcode});
    }
}
