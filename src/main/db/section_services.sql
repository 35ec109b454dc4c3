-- The services sections: controller rows, their settings and content rows. Read by db.sql.

-- Services (ServicesListActivity2 and its detail). The rows are what the app last synced;
-- the server has one more.
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory)
  VALUES ('ServicesListActivity2', 'services', 'app_std_services_view_title', 'app_std_services_icon', 40, 'Browse');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_services_icon', 'string', 'app_std_services_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_services_icon_img', 'image', readfile('src/main/db/images/section_services.png'));
INSERT INTO app_services(uniqueid, category, title, image, text, link_name_1, link_url_1, link_name_2, link_url_2,
    insertdate, lastupdate, ordering, synchronized) VALUES
  ('svc_personal_training', 'Fitness', 'Personal training', 'blue.png',
   '<p>One-to-one sessions with a coach, planned around your goals.</p>',
   'Prices', 'http://www.example.com/personal-training', '', '', '2024-05-02 10:15', 1714644900, '1', 'yes'),
  ('svc_sports_massage', 'Wellness', 'Sports massage', 'green.png',
   '<p>Thirty or sixty minutes with our therapist after a hard week.</p>',
   '', '', 'Book online', 'http://www.example.com/massage', '', 1714644900, '2', 'no');

-- Staff (StaffsListActivity2 and its detail).
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory)
  VALUES ('StaffsListActivity2', 'staffs', 'app_std_staffs_view_title', 'app_std_staffs_icon', 41, 'Browse');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_staffs_view_title', 'string', 'Our team');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_staffs_icon', 'string', 'app_std_staffs_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_staffs_icon_img', 'image', readfile('src/main/db/images/section_staff.png'));
INSERT INTO app_staffs(uniqueid, category, name, role, email, website, phone, text, image, insertdate, lastupdate,
    ordering, synchronized) VALUES
  ('staff_anna_berg', 'Coaches', 'Anna Berg', 'head coach', 'anna.berg@example.com', 'www.example.com/anna',
   '+44 20 7946 0011', '<p>Anna has coached for twelve years and leads the morning classes.</p>', 'orange.png',
   '2024-05-02 10:15', 1714644900, 1, 'yes'),
  ('staff_marco_rossi', 'Coaches', 'Marco Rossi', 'swimming instructor', 'marco.rossi@example.com', '', '',
   '<p>Marco teaches swimming to children and adults.</p>', 'blue.png', '', 1714644900, 2, 'no');

-- Courses of my club (CoursesListActivity2: the club is the default location of
-- section_locations.sql, loc_central) and courses grouped by club (CoursesGroupedListActivity2);
-- both open CourseDetailActivity2. The rows are what the app last synced.
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory)
  VALUES ('CoursesListActivity2', 'activities', 'app_std_courses_view_title', 'app_std_courses_icon', 42, 'Browse');
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory)
  VALUES ('CoursesGroupedListActivity2', 'activities', 'app_std_courses_grouped_view_title', 'app_std_courses_grouped_icon', 43, 'Browse');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_courses_view_title', 'string', 'Courses');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_courses_icon', 'string', 'app_std_courses_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_courses_icon_img', 'image', readfile('src/main/db/images/section_courses.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_courses_grouped_view_title', 'string', 'All courses');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_courses_grouped_icon', 'string', 'app_std_courses_grouped_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_courses_grouped_icon_img', 'image', readfile('src/main/db/images/section_courses_grouped.png'));
INSERT INTO app_courses(uniqueid, name, image, text, phone, sms, email, location_name, location_id, color, insertdate,
    lastupdate, gallery_id, synchronized) VALUES
  ('course_yoga', 'Yoga', 'green.png', 'Breathing, stretching and balance for a calm start to the day.',
   '+44 20 7946 0001', '', 'yoga@club.example', 'Central Club', 'loc_central', '2e8b57', '2024-05-20 08:00',
   1716192000, '', 'yes'),
  ('course_climbing', 'Climbing', 'orange.png', 'Bouldering and top rope on the climbing wall.', '', '', '',
   'North Club', 'loc_north', 'e67e22', '', 1716192000, '', 'no');
