-- The events sections: controller rows, their settings and content rows. Read by db.sql.
-- Group 'Browse' (ordering 10-19): the events by time tabs (EventsViewPagerActivity2 with its pages
-- EventsListFragment2, detail EventDetailActivity2). EventsListActivity2 (the events of one location)
-- is opened by LocationDetailActivity2's internal link, so it has no row of its own.
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory)
  VALUES ('EventsViewPagerActivity2', 'events', 'app_std_events_view_title', 'app_std_events_icon', 10, 'Browse');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_events_icon', 'string', 'app_std_events_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_events_icon_img', 'image', readfile('src/main/db/images/section_events.png'));

-- The event detail: embedded videos and the location link's look.
INSERT INTO app_settings(key, type, content) VALUES ('event_embeded_video_gallery', 'string', 'yes');
-- The look of the detail's label icons: the server's detail_settings name this key as icon_style_key.
INSERT INTO app_settings(key, type, content) VALUES ('event_label_icon_style', 'string', '{"icon_color":"ffffff","bg_color":"8e44ad","border_color":"8e44ad","border_width":"1"}');
INSERT INTO app_settings(key, type, content) VALUES ('linkable_layout_style', 'string', '{"bg_color":"f5f5f5","bg_color_onpressed":"dddddd","border_color":"dddddd","border_width":"1","stroke_color_onpressed":"cccccc","icon_color":"1f6fb2"}');

-- The events the app last synced (what the offline paths show). Dates far in the past or future keep
-- their time tab (past / coming up / on now) whatever today is; categories are upper-case
-- (getStepWiseEvents upper-cases the filter, data.md). The server (stubs/server-data/events.json)
-- has the same events, some with newer texts.
INSERT INTO app_events(uniqueid, title, subtitle, subtitle_extra, date, date_stop, hour, hour_stop, price, category,
    address, city, district, lat, lng, text, image, url, email, insertdate, lastupdate, location_id, location_name,
    duration, phone, synchronized) VALUES
  ('ev_jazz_night', 'Jazz on the river', 'The Quay Quartet live', 'Doors open at 8 pm', '2099-06-20', '2099-06-20',
   '20:30', '23:00', '12.00', 'MUSIC', '10 River Street', 'Springfield', 'Centre', 51.5072, -0.1276,
   '<p>An evening of jazz on the river terrace of the Central Club.</p>', 'blue.png', 'http://www.example.com/jazz',
   'tickets@example.com', '2024-05-18 09:30', 1715990400, 'loc_central', 'Central Club', '150', '+441234567890', 'yes'),
  ('ev_summer_fair', 'Summer fair', 'Stalls, games and music', '', '2001-07-14', '2001-07-15',
   '10:00', '18:00', '', 'COMMUNITY', 'Riverside Park', 'Springfield', 'Harbour', 51.5090, -0.0860,
   '<p>The yearly fair on the lawns by the river.</p>', '', '', '', '', 994464000, 'loc_central', 'Central Club',
   '', '', 'no'),
  ('ev_food_market', 'Saturday food market', 'Local produce every week', '', '2020-01-04', '2099-12-31',
   '08:00', '13:00', '', 'FOOD', '1 Market Square', 'Springfield', 'Centre', 51.5033, -0.1196,
   '<p>Farmers and bakers from the county, every Saturday morning.</p>', '', '', '', '2024-05-18 09:30', 1715990400,
   '', '', '', '', 'yes');
