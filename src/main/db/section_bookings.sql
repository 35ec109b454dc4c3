-- The bookings sections: controller rows, their settings and content rows. Read by db.sql.

-- Bookings (BookingDaySelectionActivity2 and the planner, class detail, booking).
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory)
  VALUES ('BookingDaySelectionActivity2', 'scheduler', 'app_std_scheduler_view_title', 'app_std_scheduler_icon', 50, 'Book');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_scheduler_view_title', 'string', 'Book a class');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_scheduler_icon', 'string', 'app_std_scheduler_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_scheduler_icon_img', 'image', readfile('src/main/db/images/section_bookings.png'));
-- The club's planner as the app last synced it (the bookings' offline path): location loc_central, one
-- morning class and one old-style (phone/SMS/e-mail) class a weekday.
INSERT INTO app_activities_planning(uniqueid, name, weekday, date, hour, hour_stop, image, text, area, phone, sms,
    email, itemid, location_id, color, insertdate, synchronized) VALUES
  ('bk_yoga_0', 'Morning yoga', 0, '2026-12-13', '09:00', '10:00', 'green.png', 'A calm start to the day: breathing, stretching and balance.', 'Studio A', '', '', '', 'yoga', 'loc_central', '2e8b57', '2026-12-12 08:00', 'yes'),
  ('bk_swim_0', 'Swimming lessons', 0, '2026-12-13', '19:30', '20:30', 'blue.png', 'Lessons in small groups; book at the desk.', 'Pool', '+44 20 7946 0100', '+44 7700 900100', 'desk@example.com', 'swim', 'loc_central', '2161c4', '', 'no'),
  ('bk_yoga_1', 'Morning yoga', 1, '2026-12-14', '09:00', '10:00', 'green.png', 'A calm start to the day: breathing, stretching and balance.', 'Studio A', '', '', '', 'yoga', 'loc_central', '2e8b57', '2026-12-12 08:00', 'yes'),
  ('bk_swim_1', 'Swimming lessons', 1, '2026-12-14', '19:30', '20:30', 'blue.png', 'Lessons in small groups; book at the desk.', 'Pool', '+44 20 7946 0100', '+44 7700 900100', 'desk@example.com', 'swim', 'loc_central', '2161c4', '', 'no'),
  ('bk_yoga_2', 'Morning yoga', 2, '2026-12-15', '09:00', '10:00', 'green.png', 'A calm start to the day: breathing, stretching and balance.', 'Studio A', '', '', '', 'yoga', 'loc_central', '2e8b57', '2026-12-12 08:00', 'yes'),
  ('bk_swim_2', 'Swimming lessons', 2, '2026-12-15', '19:30', '20:30', 'blue.png', 'Lessons in small groups; book at the desk.', 'Pool', '+44 20 7946 0100', '+44 7700 900100', 'desk@example.com', 'swim', 'loc_central', '2161c4', '', 'no'),
  ('bk_yoga_3', 'Morning yoga', 3, '2026-12-16', '09:00', '10:00', 'green.png', 'A calm start to the day: breathing, stretching and balance.', 'Studio A', '', '', '', 'yoga', 'loc_central', '2e8b57', '2026-12-12 08:00', 'yes'),
  ('bk_swim_3', 'Swimming lessons', 3, '2026-12-16', '19:30', '20:30', 'blue.png', 'Lessons in small groups; book at the desk.', 'Pool', '+44 20 7946 0100', '+44 7700 900100', 'desk@example.com', 'swim', 'loc_central', '2161c4', '', 'no'),
  ('bk_yoga_4', 'Morning yoga', 4, '2026-12-17', '09:00', '10:00', 'green.png', 'A calm start to the day: breathing, stretching and balance.', 'Studio A', '', '', '', 'yoga', 'loc_central', '2e8b57', '2026-12-12 08:00', 'yes'),
  ('bk_swim_4', 'Swimming lessons', 4, '2026-12-17', '19:30', '20:30', 'blue.png', 'Lessons in small groups; book at the desk.', 'Pool', '+44 20 7946 0100', '+44 7700 900100', 'desk@example.com', 'swim', 'loc_central', '2161c4', '', 'no'),
  ('bk_yoga_5', 'Morning yoga', 5, '2026-12-18', '09:00', '10:00', 'green.png', 'A calm start to the day: breathing, stretching and balance.', 'Studio A', '', '', '', 'yoga', 'loc_central', '2e8b57', '2026-12-12 08:00', 'yes'),
  ('bk_swim_5', 'Swimming lessons', 5, '2026-12-18', '19:30', '20:30', 'blue.png', 'Lessons in small groups; book at the desk.', 'Pool', '+44 20 7946 0100', '+44 7700 900100', 'desk@example.com', 'swim', 'loc_central', '2161c4', '', 'no'),
  ('bk_yoga_6', 'Morning yoga', 6, '2026-12-19', '09:00', '10:00', 'green.png', 'A calm start to the day: breathing, stretching and balance.', 'Studio A', '', '', '', 'yoga', 'loc_central', '2e8b57', '2026-12-12 08:00', 'yes'),
  ('bk_swim_6', 'Swimming lessons', 6, '2026-12-19', '19:30', '20:30', 'blue.png', 'Lessons in small groups; book at the desk.', 'Pool', '+44 20 7946 0100', '+44 7700 900100', 'desk@example.com', 'swim', 'loc_central', '2161c4', '', 'no');

-- Info points of my club (InfoPointsListActivity2; InForYou members).
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory)
  VALUES ('InfoPointsListActivity2', 'info_points', 'app_std_info_points_view_title', 'app_std_info_points_icon', 51, 'Book');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_info_points_view_title', 'string', 'Club info');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_info_points_icon', 'string', 'app_std_info_points_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_info_points_icon_img', 'image', readfile('src/main/db/images/section_infopoints.png'));
