package com.Fenronex;

import static com.Fenronex.AppHost.apiRequests;
import static com.Fenronex.NewsTest.count;
import static com.Fenronex.NewsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetix.v2.activities.CoursesGroupedListActivity2;
import com.zentetix.v2.activities.CoursesListActivity2;
import com.zentetix.v2.activities.ServicesListActivity2;
import com.zentetix.v2.activities.StaffsListActivity2;
import com.zentetix.v2.activities.detailview.CourseDetailActivity2;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.utils.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;

import java.util.List;

import stubserver.StubServer;

/** Services, staff: lists, a service's link and form, a member's contacts; courses of my club and the club choice,
 * courses by club, a course's timetable and full mode; online and offline. */
@RunWith(HostRunner.class)
public class ServicesTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        server = AppHost.server();
        AppSettingsLoader.getAppLife(app);
    }

    /** A section as a home starts it, once the text shows. */
    private Activity section(Class<?> type, String component, String shown) throws Exception {
        Activity list = AppHost.launch(new Intent(app, type).putExtra("android_controller", type.getSimpleName())
                .putExtra("component", component).putExtra("hasDetailViewActivity", "yes").putExtra("fromTabBar", "fromTabBar"));
        assertTrue(AppHost.waitFor(() -> texts(list).contains(shown), 8000));
        return list;
    }

    /** Taps a row; opens the detail it starts once the text shows. */
    private static Activity detail(Activity list, String row, String shown) throws Exception {
        AppHost.clickRow(list, row);
        Activity detail = AppHost.launch(AppHost.nextStarted());
        assertTrue(AppHost.waitFor(() -> texts(detail).contains(shown), 8000));
        return detail;
    }

    /** Taps the n-th button of a container and returns the intent it fires. */
    private static Intent tap(Activity detail, int containerId, int n) {
        ((ViewGroup) detail.findViewById(containerId)).getChildAt(n).performClick();
        return AppHost.nextStarted();
    }

    @Test
    public void servicesOnlineAServiceLinksItsFirstUrlAndOpensItsForm() throws Exception {
        Activity list = section(ServicesListActivity2.class, "services", "Nutrition Advice");
        assertEquals(List.of("Personal training", "Sports massage", "Nutrition advice"), NewsTest.titles(list));
        assertTrue(AppHost.waitFor(() -> count(app, "app_services") == 3, 8000));

        Activity detail = detail(list, "Personal Training", "Personal training");
        assertTrue(AppHost.apiRequests(server).get(1).contains("action=getservices&userid=1001&uniqid=svc_personal_training"));
        assertTrue(texts(detail).get(texts(detail).indexOf("Personal training") + 1).startsWith("One-to-one sessions"));
        assertEquals("http://www.example.com/personal-training", tap(detail, R.id.website_button, 0).getDataString());
        Intent form = tap(detail, R.id.form_page_button, 0);
        assertEquals("com.zentetix.v2.activities.loginregistration.FormViewActivity", form.getComponent().getClassName());
        assertEquals("booking_basic/services/svc_personal_training", form.getStringExtra("request_type") + "/"
                + form.getStringExtra("request_section") + "/" + form.getStringExtra("request_item_id"));
    }

    @Test
    public void servicesOfflineComeFromTheDatabase() throws Exception {
        AppHost.networkDown(app);
        Activity list = section(ServicesListActivity2.class, "services", "Personal Training");
        Activity detail = detail(list, "Sports Massage", "Sports massage");
        assertTrue(texts(detail).contains(app.getString(R.string.last_synced_uncompleted)));
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.form_page_button)).getChildCount());
        assertEquals("http://www.example.com/massage", tap(detail, R.id.website_button, 0).getDataString());
        assertTrue(AppHost.apiRequests(server).isEmpty());
    }

    @Test
    public void staffOnlineAMembersContactsCallMailAndOpenTheWebsite() throws Exception {
        Activity list = section(StaffsListActivity2.class, "staffs", "Lena Park");
        assertTrue(AppHost.apiRequests(server).get(0).contains("action=getstaff"));
        assertTrue(AppHost.waitFor(() -> count(app, "app_staffs") == 3, 8000));
        Activity detail = detail(list, "Anna Berg", "Head Coach");
        assertTrue(AppHost.apiRequests(server).get(1).contains("uniqid=staff_anna_berg"));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.gallery_thumbs)).getChildCount());
        Intent call = tap(detail, R.id.contacts_button, 0);
        assertEquals(Intent.ACTION_CALL + " tel:+44 20 7946 0011", call.getAction() + " " + call.getDataString());
        Intent mail = tap(detail, R.id.contacts_button, 1);
        assertEquals(Intent.ACTION_SENDTO + " mailto:anna.berg@example.com", mail.getAction() + " " + mail.getDataString());
        assertEquals("http://www.example.com/anna", tap(detail, R.id.contacts_button, 2).getDataString());
        assertTrue(AppHost.waitFor(() -> count(app, "app_staffs WHERE insertdate <> ''") == 1, 8000));
    }

    @Test
    public void staffOfflineComesFromTheDatabaseWithTheStoredContactsOnly() throws Exception {
        AppHost.networkDown(app);
        Activity detail = detail(section(StaffsListActivity2.class, "staffs", "Anna Berg"), "Marco Rossi", "Marco Rossi");
        assertTrue(texts(detail).contains(app.getString(R.string.last_synced_uncompleted)));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.contacts_button)).getChildCount());
        assertEquals("mailto:marco.rossi@example.com", tap(detail, R.id.contacts_button, 0).getDataString());
        assertTrue(AppHost.apiRequests(server).isEmpty());
    }

    @Test
    public void theDefaultClubsCoursesShowAndAnotherClubCanBeChosen() throws Exception {
        Activity list = section(CoursesListActivity2.class, "activities", "Aqua fitness");
        assertTrue(texts(list).containsAll(List.of("Central Club", "10 River Street", "Springfield", "Yoga")));
        assertTrue(AppHost.apiRequests(server).get(0).contains("action=getlocations&userid=1001&lat=0.0&lng=0.0&limit=300"));
        assertTrue(AppHost.apiRequests(server).get(1).contains("action=getcourses&userid=1001&location_id=loc_central"));
        assertEquals("loc_central", AppPreference.getInstance(app).getString("default_location_id"));

        list.findViewById(R.id.changePlace).performClick();
        ListView clubs = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listViewLocations);
        clubs.getAdapter().getView(2, null, clubs).performClick(); // North Club
        assertTrue(AppHost.waitFor(() -> texts(list).containsAll(List.of("North Club", "Climbing")), 8000));
        assertEquals("loc_north", AppPreference.getInstance(app).getString("default_location_id"));
        assertTrue(AppHost.waitFor(() -> count(app, "app_locations") == 3 && count(app, "app_courses") == 3, 8000));
    }

    @Test
    public void offlineTheCachedClubAndItsCoursesShow() throws Exception {
        AppHost.networkDown(app);
        Activity list = section(CoursesListActivity2.class, "activities", "Yoga");
        assertTrue(texts(list).contains("Central Club"));
        assertFalse(texts(list).contains("Climbing"));
        assertTrue(AppHost.apiRequests(server).isEmpty());
    }

    @Test
    public void aCourseOfMyClubShowsItsTimetableByWeekday() throws Exception {
        Activity detail = detail(section(CoursesListActivity2.class, "activities", "Yoga"), "Yoga", "Yoga");
        assertTrue(AppHost.apiRequests(server).get(2).contains("location_id=loc_central&uniqid=course_yoga&app_version=2"));
        assertEquals(View.GONE, detail.findViewById(R.id.course_detail).getVisibility());
        ExpandableListView timetable = detail.findViewById(R.id.daysExpandableListView);
        ExpandableListAdapter days = timetable.getExpandableListAdapter();
        assertEquals(List.of("Monday", "Wednesday"), List.of(days.getGroup(0), days.getGroup(days.getGroupCount() - 1)));
        assertEquals(List.of("18:30 - 19:30", "Studio B"), AppHost.visibleTexts(days.getChildView(0, 1, false, null, timetable)));
    }

    @Test
    public void allCoursesShowUnderTheirClubsAndOpenWithoutAClub() throws Exception {
        Activity list = section(CoursesGroupedListActivity2.class, "activities", "Sailing");
        assertTrue(texts(list).containsAll(List.of("Central Club", "Aqua fitness", "Harbour Point", "North Club")));
        detail(list, "Sailing", "Dinghy sailing on Saturday mornings.");
        String request = AppHost.apiRequests(server).get(1);
        assertTrue(request, request.endsWith("action=getcourses&userid=1001&uniqid=course_sailing"));
    }

    @Test
    public void offlineCoursesComeFromTheDatabaseWithoutTimetable() throws Exception {
        AppHost.networkDown(app);
        Activity list = section(CoursesGroupedListActivity2.class, "activities", "Climbing");
        assertTrue(texts(list).containsAll(List.of("Central Club", "Yoga", "North Club")));
        Activity detail = detail(list, "Yoga", "2024-05-20 08:00");
        assertEquals(View.GONE, detail.findViewById(R.id.course_availability).getVisibility());
        assertTrue(AppHost.apiRequests(server).isEmpty());
    }

    @Test
    public void inFullModeACourseCanBeBookedAddedToTheCalendarAndToFavourites() throws Exception {
        Activity detail = AppHost.launch(new Intent(app, CourseDetailActivity2.class).putExtra("uniqueid", "course_yoga")
                .putExtra("full_detail", true).putExtra("defaultLocation", "loc_central").putExtra("dayOfWeek", "Monday"));
        assertTrue(AppHost.waitFor(() -> texts(detail).contains("Yoga"), 8000));
        assertEquals("Monday", ((TextView) detail.findViewById(R.id.course_detail_data_text)).getText().toString());
        detail.findViewById(R.id.button_book_now).performClick();
        assertEquals("com.zentetix.v2.activities.bookings.BookNowActivityNew2", AppHost.nextStarted().getComponent().getClassName());

        shadowOf(app.getContentResolver()).setCursor(new BaseCursor() { // the device's calendar, empty
            @Override public int getCount() { return 0; }
            @Override public boolean moveToFirst() { return false; }
            @Override public void close() { }
        });
        detail.findViewById(R.id.add_to_calendar_button).performClick();
        assertEquals("Yoga", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("title"));
        detail.findViewById(R.id.add_to_favorites_button).performClick();
        assertEquals(1, count(app, "app_favorites WHERE uniqueid = 'course_yoga' AND type = 'courses'"));
    }
}
